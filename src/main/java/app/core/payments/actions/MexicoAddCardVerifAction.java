/*
 * Builds the mx-request-card-verify request at construction, naming the stored card by its
 * credential id and repeating the CVV and the holder's three names. The inherited task sends it,
 * and the callback gets the reply's values or its error code.
 */
package app.core.payments.actions;

import app.core.ConnectionContext;
import app.core.payments.PaymentsComponents;
import app.core.payments.PaymentsSetup;
import app.core.payments.device.DeviceIdProvider;
import app.core.payments.ui.CardVerifyRequestCallback;
import app.core.util.TaskExecutor;

/** Asks the server to start verifying a card: it sends the holder a code. */
public class MexicoAddCardVerifAction extends CardAction {
    public MexicoAddCardVerifAction(ConnectionContext connectionContext, TaskExecutor executor, DeviceIdProvider deviceIdProvider,
            PaymentsComponents paymentsComponents, PaymentsSetup paymentsSetup, String cvv, String credentialId, String firstName,
            String firstLastName, String secondLastName, Object unused, CardVerifyRequestCallback callback) {
        // The device id is read once, when the action is built, not when it runs.
        super(executor, paymentsSetup, callback, PaymentsSetup.request("mx-request-card-verify", "credential-id", credentialId,
                "cvv", cvv, "card-holder-first-name", firstName, "card-holder-first-last-name", firstLastName,
                "card-holder-second-last-name", secondLastName, "device-id", deviceIdProvider.getDeviceId()));
    }
}
