package app.core.payments.ui;

import app.core.bloks.BloksCallback;

/** Answers the screen's action with the server's answer. */
public class ChangePinCallback extends ActionCallback {
    public ChangePinCallback(BloksCallback callback) {
        // Built without an activity, so failures reach the static handler with null.
        super(null, callback);
    }
}
