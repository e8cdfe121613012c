package app.core.payments;

/** Requests to the payment server. */
public final class PaymentIq {
    /**
     * Only holds the listener type and is never instantiated.
     */
    private PaymentIq() {
    }

    /** Gets the outcome of one request: no reply, an error reply, or the reply. */
    public interface SyncListener {
        void onSyncRequestError(PaymentError error);

        void onSyncSuccess(IqResponse response);

        void onSyncResponseError(PaymentError error);
    }
}
