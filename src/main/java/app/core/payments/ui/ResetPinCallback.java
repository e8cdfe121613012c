/*
 * Keeps the id of the card used for the reset. On success, the id is added to the server's values
 * before the base class answers "on_success".
 */
package app.core.payments.ui;

import app.core.bloks.BloksCallback;

import com.torvarix.payments.ui.MexicoPayBloksActivity;

import java.util.Map;

/** Answers the PIN reset, naming the card it was proven with. */
public class ResetPinCallback extends ActionCallback {
    public final String credentialId;

    public ResetPinCallback(MexicoPayBloksActivity activity, String credentialId, BloksCallback callback) {
        super(activity, callback);
        this.credentialId = credentialId;
    }

    @Override
    public void onSuccess(Map<String, String> values) {
        // The map is changed in place, so it must be mutable. Any credential_id the server sent is
        // overwritten.
        values.put("credential_id", credentialId);
        super.onSuccess(values);
    }
}
