/*
 * Wraps android.util.Log so every call shares one tag; only info, warning and error levels are
 * offered.
 */
package app.core.util;

/** The app's log: one-argument forms over android.util.Log, under one tag. */
public final class Log {
    private static final String TAG = "torvarix";

    private Log() {
    }

    public static void i(String message) {
        android.util.Log.i(TAG, message);
    }

    public static void w(String message) {
        android.util.Log.w(TAG, message);
    }

    public static void e(String message) {
        android.util.Log.e(TAG, message);
    }

    public static void e(String message, Throwable t) {
        android.util.Log.e(TAG, message, t);
    }

    public static void e(Throwable t) {
        // With only a throwable, the message is empty and the stack trace carries all the detail.
        android.util.Log.e(TAG, "", t);
    }
}
