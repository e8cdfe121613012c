package app.core.store.payments;

import org.json.JSONObject;

/** What the provider reports of a transaction beside its status. */
public class CountryTransactionData {
    private final JSONObject data;

    public CountryTransactionData(JSONObject data) {
        this.data = data;
    }

    /** @return the sender's payment handle, or null. */
    public String getSenderHandle() {
        return data.optString("sender-handle", null);
    }

    public String getReceiverHandle() {
        return data.optString("receiver-handle", null);
    }

    /** @return the status before the current one, 0 for none. */
    public int getLastStatus() {
        // optInt gives 0 for a missing or non-numeric value, hence 0 for none.
        return data.optInt("last-status");
    }

    /** @return when a pending transaction or request expires, in ms; 0 for never. */
    public long getExpiryTime() {
        // optLong likewise gives 0 when expiry is missing.
        return data.optLong("expiry");
    }
}
