/*
 * Hands out one shared instance whose method store is loaded lazily: callers call ensureLoaded
 * before reading it.
 */
package app.core.payments;

import app.core.store.payments.PaymentStore;

/** The payment stores, loaded on first use. */
public class PaymentsComponents {
    private static final PaymentsComponents instance = new PaymentsComponents();
    public final PaymentStore methodStore = PaymentStore.getInstance();

    public static PaymentsComponents getInstance() {
        return instance;
    }

    /**
     * Does nothing once the store reports itself initialized, so repeated calls are cheap.
     */
    public void ensureLoaded() {
        if (!methodStore.initialized) {
            methodStore.load();
        }
    }
}
