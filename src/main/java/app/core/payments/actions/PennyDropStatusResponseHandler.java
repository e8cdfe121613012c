package app.core.payments.actions;

import app.core.ConnectionContext;
import app.core.payments.ResponseHandler;

/** The deposits' status: {"status": "pending", "sent" or "verified"}. */
public class PennyDropStatusResponseHandler extends ResponseHandler {
    /**
     * Only the callback is used; replies go through the base success and failure paths.
     */
    public PennyDropStatusResponseHandler(MexicoPennyDropStatusAction action, ConnectionContext context) {
        super(action.callback);
    }
}
