package app.core.payments;

import app.core.protocol.ProtocolNode;

/** The server's reply to a request. */
public class IqResponse {
    /**
     * The whole reply node; handlers read its card, transaction or key children.
     */
    public final ProtocolNode node;

    public IqResponse(ProtocolNode node) {
        this.node = node;
    }
}
