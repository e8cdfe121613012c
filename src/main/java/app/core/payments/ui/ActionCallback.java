package app.core.payments.ui;

import app.core.bloks.BloksCallback;

import com.torvarix.payments.ui.MexicoPayBloksActivity;

import java.util.Map;

/** Answers a bloks action: "on_success" with the server's values, or "on_failure" with its error code. */
public class ActionCallback {
    public final MexicoPayBloksActivity activity;
    public final BloksCallback callback;

    public ActionCallback(MexicoPayBloksActivity activity, BloksCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void onSuccess(Map<String, String> values) {
        // The server's values pass through as the success payload.
        callback.respondWith("on_success", values);
    }

    public void onFailure(int errorCode) {
        // activity is null for callbacks built without one. The static handler receives it as is,
        // along with the code and the callback.
        MexicoPayBloksActivity.onActionFailure(activity, null, errorCode, callback);
    }
}
