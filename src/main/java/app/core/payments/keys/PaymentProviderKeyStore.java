package app.core.payments.keys;

import android.util.Base64;

import app.core.system.Clock;

import org.json.JSONException;
import org.json.JSONObject;

/** Keeps the providers' keys that the server sends, until they expire. */
public class PaymentProviderKeyStore {
    public static PaymentProviderKeyStore instance;
    public final Clock clock;
    public final PaymentProviderKeySharedPrefs keyPrefs;

    public PaymentProviderKeyStore(Clock clock, PaymentProviderKeySharedPrefs keyPrefs) {
        this.clock = clock;
        this.keyPrefs = keyPrefs;
    }

    /** Keeps the key under its provider's name, in the form that the KYC sender reads. */
    public void storeKey(PaymentProviderKey key) {
        try {
            JSONObject json = new JSONObject().put("key_type", key.keyType).put("key_version", key.keyVersion)
                    .put("key_data", Base64.encodeToString(key.keyData, Base64.NO_WRAP))
                    .put("key_expiry", key.expiry == null ? null : String.valueOf(key.expiry));
            // apply() writes asynchronously. A later key for the same provider replaces this one.
            keyPrefs.getPreferences().edit().putString(key.provider, json.toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
