/*
 * Shows the prompt and the sensor's messages as plain text. On success it shows the recognised
 * text and fades the view to transparent over 400 ms. It then calls the listener, if one is set,
 * so the host can move on.
 */
package com.torvarix;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.core.system.locale.SettingsStore;

/** The lock screen's message line: the prompt, the sensor's answers, and a fade-out once a finger is recognised. */
public class FingerprintView extends AppCompatTextView {
    public final SettingsStore locale = SettingsStore.getInstance();
    public final CharSequence prompt;
    private Listener listener;

    public interface Listener {
        void onSuccessAnimationEnd();
    }

    public FingerprintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The prompt is loaded once, at construction; it is kept in the field but not set as the
        // text here.
        prompt = locale.getString(R.string.fingerprint_prompt);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void showMessage(CharSequence message) {
        setText(message);
    }

    public void showSuccessAnimation() {
        setText(R.string.fingerprint_recognized);
        animate().alpha(0f).setDuration(400).withEndAction(() -> {
            // The listener is read when the fade ends, so a listener set while the animation runs
            // is still called.
            if (listener != null) listener.onSuccessAnimationEnd();
        });
    }
}
