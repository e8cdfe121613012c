/*
 * Sends a PIN reset whose attributes come from an mx-reset-pin account request and whose content
 * is the encrypted PIN payload. It answers through a PIN response handler instead of the base
 * ResponseHandler.
 */
package app.core.payments.actions;

import app.core.ConnectionContext;
import app.core.ContactManager;
import app.core.payments.PaymentIq;
import app.core.payments.PaymentsSetup;
import app.core.payments.device.DeviceIdProvider;
import app.core.payments.pin.PinManager;
import app.core.payments.pin.PinNodeBuilder;
import app.core.payments.pin.PinRetryTracker;
import app.core.payments.pin.VerifyPinResponseHandler;
import app.core.payments.pin.crypto.PinCryptoHelper;
import app.core.payments.ui.ActionCallback;
import app.core.protocol.ProtocolNode;
import app.core.system.Clock;
import app.core.util.TaskExecutor;

/** Sets a new PIN, proven by four of the card's last eight digits and its CVV. */
public class MexicoResetPinAction extends CardAction {
    /** Gets the answer; set before the action runs. */
    public ActionCallback listener;

    public MexicoResetPinAction(Clock clock, ConnectionContext connectionContext, ContactManager contactManager,
            TaskExecutor executor, DeviceIdProvider deviceIdProvider, PinRetryTracker pinRetryTracker,
            PaymentsSetup paymentsSetup, String credentialId, String cardDigits, String cvv, String pin) {
        // The attributes are taken from request(...) and wrapped in a new account node along with
        // the built PIN node. The payload's time is the clock in whole seconds, so 1700000000123
        // ms becomes 1700000000, and it carries the current PIN key's id.
        super(executor, paymentsSetup, null, new ProtocolNode("account", PaymentsSetup.request("mx-reset-pin", "credential-id",
                credentialId, "card-digits", cardDigits, "cvv", cvv, "device-id", deviceIdProvider.getDeviceId()).attributes,
                PinNodeBuilder.getInstance().buildNode(PinCryptoHelper.buildPayload("RESET", Boolean.TRUE, pin, clock.now() / 1000L,
                        PinManager.getInstance().pinCrypto.getKeyId(), null, null))));
    }

    /**
     * Runs when the task executes, so listener must be set before that; the null callback given to
     * the base is never wrapped.
     */
    @Override
    PaymentIq.SyncListener createHandler() {
        return new VerifyPinResponseHandler(PinManager.getInstance(), null, listener);
    }
}
