/*
 * Sends a "remove-payment-account" request through the action's PaymentsSetup, with a
 * ResponseHandler built on the callback. On success, the handler empties the method store, the
 * transaction store and the cleanup store. Failure answers keep the base handler's behaviour.
 */
package app.core.payments.actions;

import app.core.payments.IqResponse;
import app.core.payments.PaymentsSetup;
import app.core.payments.ResponseHandler;
import app.core.payments.ui.RemoveCredentialCallback;

/** Runs the account's removal; once the server answers, the app's payment data goes too. */
public class RemoveAllPaymentsTask implements Runnable {
    public final MexicoRemovePaymentsAction action;
    public final RemoveCredentialCallback callback;

    public RemoveAllPaymentsTask(MexicoRemovePaymentsAction action, RemoveCredentialCallback callback) {
        this.action = action;
        this.callback = callback;
    }

    @Override
    public void run() {
        action.paymentsSetup.sendIq(true, PaymentsSetup.request("remove-payment-account"), new ResponseHandler(callback) {
            @Override
            public void onSyncSuccess(IqResponse response) {
                // All three stores are cleared before super.onSyncSuccess, so the base handler's
                // success step runs on emptied stores.
                action.paymentsComponents.methodStore.clear();
                action.transactionStore.clear();
                action.paymentsCleanup.clear();
                super.onSyncSuccess(response);
            }
        }, 0L);
    }
}
