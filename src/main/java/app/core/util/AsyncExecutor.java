/*
 * Sends both AsyncTasks and plain runnables to AsyncTask's shared thread pool, so tasks run in
 * parallel rather than one after another on the default serial executor.
 */
package app.core.util;

import android.os.AsyncTask;

/** Runs tasks on the shared thread pool. */
public class AsyncExecutor implements TaskExecutor {
    private static final AsyncExecutor instance = new AsyncExecutor();

    public static AsyncExecutor getInstance() {
        return instance;
    }

    @SafeVarargs
    public final <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    @Override
    public void execute(Runnable runnable) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable);
    }
}
