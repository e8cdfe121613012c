package app.core.payments.actions;

import app.core.ConnectionContext;
import app.core.payments.PaymentsSetup;
import app.core.payments.ui.PennyDropStatusCallback;

/** Asks whether a card's two verification deposits were made (the request is built by the caller). */
public class MexicoPennyDropStatusAction {
    public final ConnectionContext connectionContext;
    public final PaymentsSetup paymentsSetup;
    /**
     * The card whose deposit status is asked for.
     */
    public final String credentialId;
    public final PennyDropStatusCallback callback;

    /**
     * Only holds values. PennyDropStatusResponseHandler later passes the callback the status
     * through the default mapping.
     */
    public MexicoPennyDropStatusAction(ConnectionContext connectionContext, PaymentsSetup paymentsSetup, String credentialId,
            PennyDropStatusCallback callback) {
        this.connectionContext = connectionContext;
        this.paymentsSetup = paymentsSetup;
        this.credentialId = credentialId;
        this.callback = callback;
    }
}
