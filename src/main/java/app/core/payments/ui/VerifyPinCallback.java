package app.core.payments.ui;

import app.core.bloks.BloksCallback;

import com.torvarix.payments.ui.MexicoPayBloksActivity;

/** Answers the screen's action with the server's answer. */
public class VerifyPinCallback extends ActionCallback {
    /**
     * Adds nothing to ActionCallback; the class only gives this action a type of its own.
     */
    public VerifyPinCallback(MexicoPayBloksActivity activity, BloksCallback callback) {
        super(activity, callback);
    }
}
