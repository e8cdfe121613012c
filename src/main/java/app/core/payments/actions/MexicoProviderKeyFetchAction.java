package app.core.payments.actions;

import app.core.ConnectionContext;
import app.core.payments.PaymentsSetup;
import app.core.payments.keys.PaymentProviderKeyStore;

/** Fetches a provider's key (the request is built by the caller) into the key store. */
public class MexicoProviderKeyFetchAction {
    public final ConnectionContext connectionContext;
    public final PaymentsSetup paymentsSetup;
    /**
     * ProviderKeyResponseHandler stores each fetched key here before calling back.
     */
    public final PaymentProviderKeyStore keyStore;

    /**
     * Holds values only; sending is left to the caller.
     */
    public MexicoProviderKeyFetchAction(ConnectionContext connectionContext, PaymentsSetup paymentsSetup,
            PaymentProviderKeyStore keyStore) {
        this.connectionContext = connectionContext;
        this.paymentsSetup = paymentsSetup;
        this.keyStore = keyStore;
    }
}
