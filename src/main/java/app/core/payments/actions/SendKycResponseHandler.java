/*
 * Passes the KYC request's answer to ResponseHandler with the callback as its only state. Success
 * and failure handling are the base class's.
 */
package app.core.payments.actions;

import app.core.ConnectionContext;
import app.core.payments.ResponseHandler;
import app.core.payments.ui.SendKycCallback;

/** The KYC data's answer. */
public class SendKycResponseHandler extends ResponseHandler {
    public SendKycResponseHandler(MexicoKycAction kycAction, ConnectionContext context, String action, SendKycCallback callback) {
        super(callback);
    }
}
