/*
 * Keeps the user's cards as one JSON object keyed by credential id, both in memory and in the
 * preferences under "payment_methods". load must run first to read what was kept. Each change
 * rewrites the whole object through save, and each read builds new PaymentMethod objects from the
 * JSON. Every method that touches the cards is synchronized on the instance.
 */
package app.core.store.payments;

import android.content.SharedPreferences;

import app.core.payments.model.MexicoCardMethodData;
import app.core.protocol.ProtocolNode;
import app.core.settings.AppPreferences;
import app.core.store.model.PaymentMethod;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** The user's cards as the payment server last reported them, kept in the app's preferences. */
public class PaymentStore {
    private static final PaymentStore instance = new PaymentStore();
    private static final String KEY = "payment_methods";
    /**
     * load sets this, and volatile lets other threads see it without taking the lock.
     */
    public volatile boolean initialized;
    private JSONObject cards = new JSONObject();

    public static PaymentStore getInstance() {
        return instance;
    }

    /** Reads the kept cards. */
    public synchronized void load() {
        try {
            // A missing key reads as "{}", so there are no cards, and unreadable JSON also starts
            // with no cards.
            cards = new JSONObject(prefs().getString(KEY, "{}"));
        } catch (JSONException e) {
            cards = new JSONObject();
        }
        initialized = true;
    }

    /** @return the card, or null when none has the id. */
    public synchronized PaymentMethod getPaymentMethod(String credentialId) {
        // A null id returns null without a JSON lookup.
        JSONObject card = credentialId == null ? null : cards.optJSONObject(credentialId);
        return card == null ? null : toMethod(card);
    }

    /** @return a new list of the cards. */
    public synchronized List<PaymentMethod> getMethods() {
        List<PaymentMethod> methods = new ArrayList<>();
        for (Iterator<String> ids = cards.keys(); ids.hasNext(); ) {
            methods.add(toMethod(cards.optJSONObject(ids.next())));
        }
        return methods;
    }

    /** Keeps the server's card node. */
    public synchronized void put(ProtocolNode card) {
        try {
            // The node's attributes, with null values dropped, become the card's JSON, and a card
            // with the same credential id replaces the earlier one.
            cards.put(card.getAttribute("credential-id"), new JSONObject(card.getAttributes()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        save();
    }

    public synchronized void remove(String credentialId) {
        cards.remove(credentialId);
        save();
    }

    public synchronized void clear() {
        cards = new JSONObject();
        save();
    }

    private void save() {
        // apply writes the preferences in the background, while memory already holds the change.
        prefs().edit().putString(KEY, cards.toString()).apply();
    }

    private static SharedPreferences prefs() {
        return AppPreferences.getInstance().prefs;
    }

    private static PaymentMethod toMethod(JSONObject card) {
        PaymentMethod method = new PaymentMethod();
        method.credentialId = card.optString("credential-id");
        method.last4 = card.optString("last4");
        MexicoCardMethodData data = new MexicoCardMethodData();
        // Absent fields become -1 for the creation time and the retries, and null for the names.
        data.creationTimestamp = card.optLong("created", -1);
        data.remainingRetries = card.optInt("remaining-retries", -1);
        data.firstName = card.optString("first-name", null);
        data.firstLastName = card.optString("first-last-name", null);
        data.secondLastName = card.optString("second-last-name", null);
        method.countryData = data;
        return method;
    }
}
