package app.core.payments.listeners;

import android.os.AsyncTask;

import app.core.util.Log;

import com.torvarix.payments.ui.PaymentTransactionDetailsActivity;

/** Runs off the main thread once a transaction is loaded: logs what was shown. */
public class PostLoadRunnable implements Runnable {
    public final AsyncTask task;
    public final PaymentTransactionDetailsActivity.LoadedTransaction loaded;

    public PostLoadRunnable(AsyncTask task, PaymentTransactionDetailsActivity.LoadedTransaction loaded) {
        this.task = task;
        this.loaded = loaded;
    }

    @Override
    public void run() {
        // Logs only the id and status, no amounts or names. loaded.transaction must be set before
        // this runs.
        Log.i("PAY: transaction details shown: " + loaded.transaction.id + " status: " + loaded.transaction.status);
    }
}
