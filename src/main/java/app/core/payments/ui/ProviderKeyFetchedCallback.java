/*
 * Keeps the KYC JSON until the provider's key arrives, then hands the key, that JSON and the bloks
 * callback to the activity's sendKycData.
 */
package app.core.payments.ui;

import app.core.bloks.BloksCallback;
import app.core.payments.keys.PaymentProviderKey;

import com.torvarix.payments.ui.MexicoPayBloksActivity;

/** Sends the waiting KYC data once the provider's key is fetched. */
public class ProviderKeyFetchedCallback extends ActionCallback {
    public final String kycJson;

    public ProviderKeyFetchedCallback(MexicoPayBloksActivity activity, String kycJson, BloksCallback callback) {
        super(activity, callback);
        this.kycJson = kycJson;
    }

    public void onKeyFetched(PaymentProviderKey key) {
        activity.sendKycData(key, kycJson, callback);
    }
}
