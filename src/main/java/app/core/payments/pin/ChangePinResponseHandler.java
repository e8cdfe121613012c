package app.core.payments.pin;

import app.core.ConnectionContext;
import app.core.payments.ui.ChangePinCallback;

/** The change-PIN request's answer, handled as a PIN check's. */
public class ChangePinResponseHandler extends VerifyPinResponseHandler {
    public ChangePinResponseHandler(PinManager pins, ConnectionContext context, ChangePinCallback callback) {
        // Inherits the retry-time handling, so a wrong current PIN also sets the wait.
        super(pins, context, callback);
    }
}
