package app.core.payments;

import app.core.protocol.ProtocolNode;

import c.a.f.Utils;

/** A failed request: the server's error node, or none when no reply came (code -1). */
public class PaymentError {
    public final int code;
    public final ProtocolNode node;

    public PaymentError(ProtocolNode node) {
        this.node = node;
        // -1 is also the fallback given to parseInt for the code attribute, the same value used
        // for no reply.
        this.code = node == null ? -1 : Utils.parseInt(node.getAttribute("code"), -1);
    }

    @Override
    public String toString() {
        return "PaymentError code=" + code;
    }
}
