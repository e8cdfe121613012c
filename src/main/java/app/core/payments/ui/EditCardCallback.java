package app.core.payments.ui;

import app.core.bloks.BloksCallback;

import com.torvarix.payments.ui.MexicoPayBloksActivity;

/** Answers the screen's action with the server's answer. */
public class EditCardCallback extends ActionCallback {
    public EditCardCallback(MexicoPayBloksActivity activity, BloksCallback callback) {
        // Uses ActionCallback's answers unchanged: on_success or on_failure.
        super(activity, callback);
    }
}
