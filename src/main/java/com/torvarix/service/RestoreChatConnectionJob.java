/*
 * Runs a scheduled job that waits for the chat connection to come up. onStartJob registers a
 * connection listener, arms a 30-second timeout on the main thread and asks the migration manager
 * to connect. Whichever comes first, the connection or the timeout, finishes the job and
 * unregisters the listener. A non-null jobParams marks a job in progress, so each finishing path
 * checks it and then resets it. A connection finishes without a reschedule, the timeout asks for
 * one, and onStopJob cancels both the listener and the timeout.
 */
package com.torvarix.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Looper;

import app.core.util.Log;

import app.core.connection.ConnectionManager;
import app.core.connection.MigrationManager;

@TargetApi(21)
public class RestoreChatConnectionJob extends JobService {
    /**
     * Non-null only while a job is running; each finishing path resets it to null, so jobFinished
     * is called once per start.
     */
    public JobParameters jobParams;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final MigrationManager migrationManager = MigrationManager.getInstance();
    public final ConnectionManager connectionManager = ConnectionManager.getInstance();
    /**
     * Fires 30 seconds after start when no connection arrived, and passes true to jobFinished so
     * the system reschedules the job.
     */
    public final Runnable timeoutRunnable = new Runnable() {
        @Override // java.lang.Runnable
        public final void run() {
            RestoreChatConnectionJob restoreChatConnectionJob = RestoreChatConnectionJob.this;
            JobParameters jobParameters = restoreChatConnectionJob.jobParams;
            if (jobParameters != null) {
                restoreChatConnectionJob.jobFinished(jobParameters, true);
                restoreChatConnectionJob.connectionManager.removeListener(restoreChatConnectionJob.connectionListener);
                restoreChatConnectionJob.jobParams = null;
            }
        }
    };
    /**
     * Disconnect notifications are ignored; the job keeps waiting until a connection or the
     * timeout.
     */
    public final ConnectionManager.ConnectionListener connectionListener = new ConnectionManager.ConnectionListener() {
        @Override // app.core.connection.ConnectionManager.ConnectionListener
        public final void onConnectionChange(boolean connected) {
            final RestoreChatConnectionJob restoreChatConnectionJob = RestoreChatConnectionJob.this;
            if (connected) {
                // Cancels the pending timeout so it cannot also finish this job.
                restoreChatConnectionJob.mainHandler.removeCallbacks(restoreChatConnectionJob.timeoutRunnable);
                // Finishing is posted to the main handler, the thread the timeout also runs on, so
                // the null check and reset of jobParams never interleave with the timeout's.
                restoreChatConnectionJob.mainHandler.post(new Runnable() {
                    @Override // java.lang.Runnable
                    public final void run() {
                        RestoreChatConnectionJob restoreChatConnectionJob2 = RestoreChatConnectionJob.this;
                        JobParameters jobParameters = restoreChatConnectionJob2.jobParams;
                        if (jobParameters != null) {
                            restoreChatConnectionJob2.jobFinished(jobParameters, false);
                            restoreChatConnectionJob2.connectionManager.removeListener(restoreChatConnectionJob2.connectionListener);
                            restoreChatConnectionJob2.jobParams = null;
                        }
                    }
                });
            }
        }
    };

    @Override // android.app.Service
    public void onCreate() {
        Log.i("RestoreChatConnectionJob/onCreate");
        super.onCreate();
    }

    @Override // android.app.Service
    public void onDestroy() {
        Log.i("RestoreChatConnectionJob/onDestroy");
        super.onDestroy();
    }

    @Override // android.app.job.JobService
    public boolean onStartJob(JobParameters jobParameters) {
        // Returns false, meaning no work is pending, for any job id other than 7, when a job is
        // already in progress, or when a connection already exists.
        if (jobParameters.getJobId() != 7 || this.jobParams != null || this.connectionManager.isConnected()) {
            Log.i("RestoreChatConnectionJob/onStartJob nothing to do");
            return false;
        }
        this.jobParams = jobParameters;
        // The timeout and the listener are in place before connect is called, so a connection
        // change raised during connect is not missed.
        this.mainHandler.postDelayed(this.timeoutRunnable, 30000L);
        this.connectionManager.addListener(this.connectionListener);
        this.migrationManager.connect(true, false, false, false, null, null, false, 0);
        // True tells the system work continues until jobFinished is called.
        return true;
    }

    @Override // android.app.job.JobService
    public boolean onStopJob(JobParameters jobParameters) {
        // Only a running job has a timeout and listener to cancel; a second stop with jobParams
        // already null does nothing.
        if (this.jobParams != null) {
            this.mainHandler.removeCallbacks(this.timeoutRunnable);
            this.connectionManager.removeListener(this.connectionListener);
            this.jobParams = null;
        }
        // Returning true asks the system to reschedule the stopped job.
        return true;
    }
}
