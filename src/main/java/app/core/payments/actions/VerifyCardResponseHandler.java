package app.core.payments.actions;

import app.core.ConnectionContext;
import app.core.payments.ResponseHandler;

/** A card verification's answer; the verified card is kept. */
public class VerifyCardResponseHandler extends ResponseHandler {
    public VerifyCardResponseHandler(MexicoVerifyCardAction action, ConnectionContext context) {
        // The action's callback receives the answer through the base handler.
        super(action.callback);
    }
}
