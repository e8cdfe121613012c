package app.core.payments;

import android.os.Handler;
import android.os.Looper;

import app.core.payments.ui.AcceptTosCallback;
import app.core.payments.ui.RemoveCredentialCallback;
import app.core.protocol.ProtocolAttribute;
import app.core.protocol.ProtocolNode;
import app.core.server.PaymentServer;
import app.core.store.TransactionStore;
import app.core.store.payments.PaymentStore;

/** The way to the payment server: sends requests, and takes the cards and transactions it reports. */
public class PaymentsSetup {
    private static final PaymentsSetup instance = new PaymentsSetup();

    public static PaymentsSetup getInstance() {
        return instance;
    }

    /** Sends the request; its outcome reaches the listener on the main thread. */
    public void sendIq(boolean isSet, ProtocolNode request, PaymentIq.SyncListener listener, long timeoutMs) {
        // answer is called on the calling thread; only the listener calls move to the main thread.
        ProtocolNode reply = PaymentServer.getInstance().answer(request);
        new Handler(Looper.getMainLooper()).post(() -> {
            // No reply at all is a request error, with code -1.
            if (reply == null) {
                listener.onSyncRequestError(new PaymentError(null));
            } else if ("error".equals(reply.tag)) {
                listener.onSyncResponseError(new PaymentError(reply));
            } else {
                listener.onSyncSuccess(new IqResponse(reply));
            }
        });
    }

    public void acceptTos(AcceptTosCallback callback) {
        sendIq(true, request("accept-tos"), new ResponseHandler(callback), 0L);
    }

    public void removeCredential(String credentialId, RemoveCredentialCallback callback) {
        sendIq(true, request("remove-credential", "credential-id", credentialId), new ResponseHandler(callback) {
            @Override
            public void onSyncSuccess(IqResponse response) {
                // The card leaves the local store only after the server confirms, and before the
                // callback sees success.
                PaymentStore.getInstance().remove(credentialId);
                super.onSyncSuccess(response);
            }
        }, 0L);
    }

    /** A notification from the server: a card it verified, or a transaction. */
    public void onNotification(ProtocolNode node) {
        // The node is stored before the event is posted, so listeners that read the stores already
        // find the verified card.
        store(node);
        ProtocolNode card = node.getChild("card");
        // Only verified="1" posts the event; any other value, or no card, posts nothing.
        if (card != null && "1".equals(card.getAttribute("verified"))) {
            PaymentEventBus.instance.post();
        }
    }

    /** Keeps the card and the transaction that a reply or notification holds. */
    public static void store(ProtocolNode node) {
        // A node may hold a card, a transaction, both or neither; each goes to its own store.
        ProtocolNode card = node.getChild("card");
        if (card != null) {
            PaymentStore.getInstance().put(card);
        }
        ProtocolNode transaction = node.getChild("transaction");
        if (transaction != null) {
            TransactionStore.getInstance().put(transaction);
        }
    }

    /** @return an "account" request for the action, with the attributes given as key, value, ... */
    public static ProtocolNode request(String action, String... keysAndValues) {
        // One slot for the action plus one per pair. An odd trailing key is dropped: 5 strings
        // give 3 slots, and the fifth string is ignored.
        ProtocolAttribute[] attributes = new ProtocolAttribute[keysAndValues.length / 2 + 1];
        attributes[0] = new ProtocolAttribute("action", action);
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            // The pair starting at i goes to slot i/2+1, so i=0 fills slot 1 and i=2 fills slot 2.
            attributes[i / 2 + 1] = new ProtocolAttribute(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new ProtocolNode("account", attributes, null, null);
    }
}
