/*
 * Keeps two feature flags in one shared instance, read through plain getters.
 */
package app.core.payments;

/** The payment features the server turned on. */
public class PaymentFeatures {
    private static final PaymentFeatures instance = new PaymentFeatures();
    /**
     * Volatile, so a value set on one thread is seen by the getters on any other.
     */
    public volatile boolean handleLookupEnabled;
    public volatile boolean pendingSyncEnabled;

    public static PaymentFeatures getInstance() {
        return instance;
    }

    public boolean isHandleLookupEnabled() {
        return handleLookupEnabled;
    }

    public boolean isPendingSyncEnabled() {
        return pendingSyncEnabled;
    }
}
