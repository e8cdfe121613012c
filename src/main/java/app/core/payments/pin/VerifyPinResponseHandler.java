/*
 * Wraps the base handler to keep PinRetryTracker in step with the server. A success stores 0,
 * meaning no wait. An error that carries a retry time stores that time, and then the base handling
 * runs.
 */
package app.core.payments.pin;

import app.core.ConnectionContext;
import app.core.payments.IqResponse;
import app.core.payments.PaymentError;
import app.core.payments.ResponseHandler;
import app.core.payments.ui.ActionCallback;

import c.a.f.Utils;

/** A PIN request's answer: a right PIN clears the retry time, a wrong one keeps the server's. */
public class VerifyPinResponseHandler extends ResponseHandler {
    public VerifyPinResponseHandler(PinManager pins, ConnectionContext context, ActionCallback callback) {
        super(callback);
    }

    @Override
    public void onSyncSuccess(IqResponse response) {
        PinRetryTracker.getInstance().reset();
        super.onSyncSuccess(response);
    }

    @Override
    public void onSyncResponseError(PaymentError error) {
        // Only an error that carries next-retry-ts changes the stored time. Without that
        // attribute, the time stored earlier stays.
        String retry = error.node.getAttribute("next-retry-ts");
        if (retry != null) {
            PinRetryTracker.getInstance().setNextRetryTimestamp(Utils.parseLong(retry, 0L));
        }
        super.onSyncResponseError(error);
    }
}
