package app.core;

import android.app.Activity;

import com.torvarix.AuthFingerprintActivity;
import com.torvarix.FingerprintView;

/** Unlocks the app once the lock screen's success animation has played. */
public class FingerprintViewListener implements FingerprintView.Listener {
    private final AuthFingerprintActivity activity;

    public FingerprintViewListener(AuthFingerprintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccessAnimationEnd() {
        // RESULT_OK tells the screen that opened the lock that the user unlocked. It is set before
        // finish() so it is delivered.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
