package app.core.payments.keys;

import android.content.SharedPreferences;

import app.core.settings.AppPreferences;

/** Where the providers' keys are kept: the app's preferences, one JSON text per provider. */
public class PaymentProviderKeySharedPrefs {
    /**
     * Not assigned in this class, so it stays null until set.
     */
    public static PaymentProviderKeySharedPrefs instance;
    public final AppPreferences preferences;

    public PaymentProviderKeySharedPrefs(AppPreferences preferences) {
        this.preferences = preferences;
    }

    public SharedPreferences getPreferences() {
        // Provider names are used directly as keys in these preferences.
        return preferences.prefs;
    }
}
