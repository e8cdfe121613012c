/*
 * Asks the server about one transaction and wraps the caller's listener. Both error callbacks pass
 * through unchanged. A success first stores the answer's node through PaymentsSetup, then reaches
 * the caller's listener.
 */
package app.core.payments.sync;

import app.core.payments.IqResponse;
import app.core.payments.PaymentError;
import app.core.payments.PaymentIq;
import app.core.payments.PaymentsSetup;

/** Asks the server for a transaction's state and keeps it. */
public class PendingTransactionSync {
    public void sync(String id, boolean force, PaymentIq.SyncListener listener) {
        // The request carries the transaction id and force as the text "1" or "0". For example,
        // sync("t1", true, l) sends id "t1" with force "1".
        PaymentsSetup.getInstance().sendIq(false, PaymentsSetup.request("sync-transaction", "id", id, "force", force ? "1" : "0"),
                new PaymentIq.SyncListener() {
                    @Override
                    public void onSyncRequestError(PaymentError error) {
                        listener.onSyncRequestError(error);
                    }

                    @Override
                    public void onSyncSuccess(IqResponse response) {
                        // Storing comes first, so the caller's onSyncSuccess already finds the
                        // transaction's new state stored.
                        PaymentsSetup.store(response.node);
                        listener.onSyncSuccess(response);
                    }

                    @Override
                    public void onSyncResponseError(PaymentError error) {
                        listener.onSyncResponseError(error);
                    }
                }, 0L);
    }
}
