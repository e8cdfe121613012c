package app.core.data;

import app.core.util.Log;

/** Records failures of the message database (code 1: a disk error). */
public class ErrorHandler {
    public static final ErrorHandler INSTANCE = new ErrorHandler();

    /**
     * Only logs the code; nothing is stopped or retried.
     */
    public void reportError(int code) {
        Log.e("message database error " + code);
    }
}
