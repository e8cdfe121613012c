package app.core.payments;

import app.core.payments.ui.ActionCallback;
import app.core.protocol.ProtocolNode;

import java.util.HashMap;
import java.util.Map;

/**
 * The handler of one request to the payment server: the reply's card or transaction goes to its
 * store, then the reply's values (its first child's attributes, "-" read as "_") or its error code
 * go to the screen's callback.
 */
public class ResponseHandler implements PaymentIq.SyncListener {
    public final ActionCallback callback;

    public ResponseHandler(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSyncRequestError(PaymentError error) {
        // Code -1 here means no reply came.
        callback.onFailure(error.code);
    }

    @Override
    public void onSyncResponseError(PaymentError error) {
        callback.onFailure(error.code);
    }

    @Override
    public void onSyncSuccess(IqResponse response) {
        // Stored first, so the callback already sees the updated stores.
        PaymentsSetup.store(response.node);
        // Only the first child is read; a reply with no children gives its own attributes.
        ProtocolNode node = response.node.children.length > 0 ? response.node.children[0] : response.node;
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, String> entry : node.getAttributes().entrySet()) {
            // For example, "credential-id" becomes "credential_id". If both "a-b" and "a_b" are
            // present, one overwrites the other.
            values.put(entry.getKey().replace('-', '_'), entry.getValue());
        }
        callback.onSuccess(values);
    }
}
