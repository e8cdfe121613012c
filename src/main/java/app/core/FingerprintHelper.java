package app.core;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import app.core.system.ContextHolder;

/** The app lock: the user's setting, the state of the last scan and the device's fingerprint sensor. */
public class FingerprintHelper {
    /** The user's setting: the app opens only after a fingerprint scan. */
    public static final String LOCK_ENABLED = "fingerprint_lock_enabled";
    /**
     * One shared instance, so every screen the lock guards sees the same state below.
     */
    private static final FingerprintHelper instance = new FingerprintHelper();
    /** The last scan's outcome, for the screens that the lock guards. */
    public boolean failed;
    /**
     * Set true after a successful scan. Neither flag is stored, so both start false in a new
     * process.
     */
    public boolean authenticated;

    public static FingerprintHelper getInstance() {
        return instance;
    }

    private static Context context() {
        return ContextHolder.getInstance().context;
    }

    /** @return whether the device has a sensor with at least one enrolled finger. */
    public boolean isSupported() {
        // Both checks are needed: a sensor with no enrolled finger cannot authenticate anyone.
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(context());
        return manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    public boolean isEnabled() {
        // Off when the user never set it.
        return PreferenceManager.getDefaultSharedPreferences(context()).getBoolean(LOCK_ENABLED, false);
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    /** Starts a scan; the sensor answers the callback on the main thread until the signal cancels it. */
    public void authenticate(CancellationSignal signal, FingerprintAuthCallback callback) {
        // The null crypto object is why showSuccess gets no bytes. A cancelled signal ends the
        // scan.
        FingerprintManagerCompat.from(context()).authenticate(null, 0, signal, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int code, CharSequence message) {
                callback.showError(code, message);
            }

            @Override
            public void onAuthenticationHelp(int code, CharSequence message) {
                callback.showHelp(code, message);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                callback.showSuccess(null); // no crypto object is asked for, so no bytes come back
            }

            @Override
            public void onAuthenticationFailed() {
                callback.showFailure();
            }
        }, null);
    }
}
