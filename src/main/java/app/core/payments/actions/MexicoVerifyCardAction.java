/*
 * Holds, in public final fields, all that a caller needs to build and send a card verification:
 * the card's credential id, the holder's three names, the verify type with a code or two deposit
 * amounts, and the callback. It builds and sends nothing itself.
 */
package app.core.payments.actions;

import app.core.ConnectionContext;
import app.core.payments.PaymentsComponents;
import app.core.payments.PaymentsSetup;
import app.core.payments.device.DeviceIdProvider;
import app.core.payments.ui.VerifyCardCallback;

/** Verifies a card by a code or the two deposit amounts (the request is built by the caller). */
public class MexicoVerifyCardAction {
    public final ConnectionContext connectionContext;
    /**
     * The provider itself is kept, not its id, so the id is read only when the caller builds the
     * request; the CardAction subclasses read it at construction instead.
     */
    public final DeviceIdProvider deviceIdProvider;
    public final PaymentsSetup paymentsSetup;
    public final String credentialId;
    public final String firstName;
    public final String firstLastName;
    public final String secondLastName;
    public final String verifyType;
    public final String otp;
    public final String pndAmount1;
    public final String pndAmount2;
    public final VerifyCardCallback callback;

    public MexicoVerifyCardAction(ConnectionContext connectionContext, DeviceIdProvider deviceIdProvider,
            PaymentsComponents paymentsComponents, PaymentsSetup paymentsSetup, String credentialId, String firstName,
            String firstLastName, String secondLastName, String verifyType, String otp, String pndAmount1, String pndAmount2,
            VerifyCardCallback callback) {
        this.connectionContext = connectionContext;
        this.deviceIdProvider = deviceIdProvider;
        this.paymentsSetup = paymentsSetup;
        this.credentialId = credentialId;
        this.firstName = firstName;
        this.firstLastName = firstLastName;
        this.secondLastName = secondLastName;
        this.verifyType = verifyType;
        this.otp = otp;
        this.pndAmount1 = pndAmount1;
        this.pndAmount2 = pndAmount2;
        this.callback = callback;
    }
}
