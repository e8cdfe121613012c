/*
 * Builds an mx-resend-verification request at construction: the verify type, then the card's
 * credential id, the CVV and the holder's names. The inherited task sends it, and a
 * ResponseHandler passes the reply's values or error code to the callback.
 */
package app.core.payments.actions;

import app.core.ConnectionContext;
import app.core.payments.PaymentsComponents;
import app.core.payments.PaymentsSetup;
import app.core.payments.device.DeviceIdProvider;
import app.core.payments.ui.ResendVerificationCallback;
import app.core.util.TaskExecutor;

/** Asks the server for a new code ("otp") or new deposits ("pnd") to verify a card with. */
public class MexicoResendVerificationAction extends CardAction {
    /**
     * Holds the same text that was sent as verify-type, and it stays readable on the action after
     * construction.
     */
    public final String type;

    public MexicoResendVerificationAction(ConnectionContext connectionContext, TaskExecutor executor,
            DeviceIdProvider deviceIdProvider, PaymentsComponents paymentsComponents, PaymentsSetup paymentsSetup, String type,
            String cvv, String credentialId, String firstName, String firstLastName, String secondLastName, Object unused,
            ResendVerificationCallback callback) {
        super(executor, paymentsSetup, callback, PaymentsSetup.request("mx-resend-verification", "verify-type", type,
                "credential-id", credentialId, "cvv", cvv, "card-holder-first-name", firstName, "card-holder-first-last-name",
                firstLastName, "card-holder-second-last-name", secondLastName, "device-id", deviceIdProvider.getDeviceId()));
        this.type = type;
    }
}
