/*
 * A single shared builder that wraps the payload bytes in a ProtocolNode tagged "pin", with null
 * for both middle arguments.
 */
package app.core.payments.pin;

import app.core.protocol.ProtocolNode;

/** Wraps a PIN payload for a request. */
public class PinNodeBuilder {
    private static final PinNodeBuilder instance = new PinNodeBuilder();

    public static PinNodeBuilder getInstance() {
        return instance;
    }

    public ProtocolNode buildNode(byte[] payload) {
        return new ProtocolNode("pin", null, null, payload);
    }
}
