/*
 * Only holds the connection context and PaymentsSetup for a caller that builds and sends the KYC
 * request itself; it sends nothing on its own.
 */
package app.core.payments.actions;

import app.core.ConnectionContext;
import app.core.payments.PaymentsSetup;

/** Sends the holder's KYC data (built by the caller). */
public class MexicoKycAction {
    public final ConnectionContext connectionContext;
    public final PaymentsSetup paymentsSetup;

    public MexicoKycAction(ConnectionContext connectionContext, PaymentsSetup paymentsSetup) {
        this.connectionContext = connectionContext;
        this.paymentsSetup = paymentsSetup;
    }
}
