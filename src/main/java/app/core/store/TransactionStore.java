/*
 * Keeps each reported transaction as JSON in the default shared preferences, under
 * "payment_transaction:", then the counterparty, ":" and the id. put stores a server node and,
 * only for a key not seen before, adds its chat message. The getters parse the JSON back, and
 * clear removes every prefixed key.
 */
package app.core.store;

import android.content.SharedPreferences;

import app.core.data.MessageStore;
import app.core.jid.Jid;
import app.core.message.MessageRow;
import app.core.protocol.ProtocolNode;
import app.core.settings.AppPreferences;
import app.core.store.payments.PaymentTransaction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** The transactions the payment server reported, by chat and id, kept in the app's preferences. */
public class TransactionStore {
    private static final TransactionStore instance = new TransactionStore();
    private static final String PREFIX = "payment_transaction:";

    public static TransactionStore getInstance() {
        return instance;
    }

    /** @return the transaction, or null when the chat (null: no chat, a handle's) has none with the id. */
    public PaymentTransaction getTransaction(Jid chat, String id) {
        // The chat is joined by string concatenation, so a null chat becomes "null" in the key,
        // the same text a transaction with a null counterparty was stored under.
        return parse(prefs().getString(PREFIX + chat + ":" + id, null));
    }

    public List<PaymentTransaction> getTransactions() {
        List<PaymentTransaction> transactions = new ArrayList<>();
        // Every preference key is scanned, and only keys with the prefix hold transactions. A
        // value that fails to parse adds null to the list.
        for (String key : prefs().getAll().keySet()) {
            if (key.startsWith(PREFIX)) {
                transactions.add(parse(prefs().getString(key, null)));
            }
        }
        return transactions;
    }

    /** Keeps the server's transaction node; a new one's message joins its chat. */
    public synchronized void put(ProtocolNode node) {
        JSONObject json = new JSONObject(node.getAttributes());
        PaymentTransaction transaction = new PaymentTransaction(json);
        String key = PREFIX + transaction.getCounterpartyJid() + ":" + transaction.id;
        // This is checked before the write, so storing the same transaction again updates its JSON
        // but adds no second message.
        boolean isNew = !prefs().contains(key);
        prefs().edit().putString(key, json.toString()).apply();
        MessageRow message = TransactionMessages.getInstance().getMessage(transaction);
        // A message is added only for a new key, for a transaction that has a message id, and for
        // a message whose key has a chat.
        if (isNew && message != null && message.key.getChatJid() != null) {
            MessageStore.getInstance().addMessage(message);
        }
    }

    public synchronized void clear() {
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : prefs().getAll().keySet()) {
            if (key.startsWith(PREFIX)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    private static PaymentTransaction parse(String json) {
        try {
            return json == null ? null : new PaymentTransaction(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    private static SharedPreferences prefs() {
        return AppPreferences.getInstance().prefs;
    }
}
