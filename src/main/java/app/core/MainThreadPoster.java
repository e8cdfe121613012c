/*
 * Shared holder of a single Handler bound to the main looper; anything posted to it runs on the UI
 * thread.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

/** Posts work to the main thread. */
public class MainThreadPoster {
    private static final MainThreadPoster instance = new MainThreadPoster();
    public final Handler handler = new Handler(Looper.getMainLooper());

    public static MainThreadPoster getInstance() {
        return instance;
    }
}
