package app.core.payments;

import app.core.payments.keys.PaymentProviderKeySharedPrefs;
import app.core.payments.pin.PinRetryTracker;

/** Forgets the payment data that is kept beside the cards and transactions. */
public class PaymentsCleanup {
    private static final PaymentsCleanup instance = new PaymentsCleanup();

    public static PaymentsCleanup getInstance() {
        return instance;
    }

    /**
     * Cards and transactions are not touched here; only the side data below is cleared.
     */
    public void clear() {
        KycNameStore.getInstance().clear();
        PinRetryTracker.getInstance().reset();
        // Only the key stored under "BBVA" is removed; any other provider keys remain.
        PaymentProviderKeySharedPrefs.instance.getPreferences().edit().remove("BBVA").apply();
    }
}
