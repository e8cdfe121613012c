package app.core.store.payments;

import android.text.TextUtils;

import app.core.ContactManager;
import app.core.jid.UserJid;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * A payment or a payment request, as the server reports it. Types: 1 sent, 2 received, 10 request
 * received, 20 request sent (a request's sender is its requester). Statuses: 11-19 requests, 101-107
 * receiving, 401-415 sending.
 */
public class PaymentTransaction {
    /**
     * Statuses still in progress; any status not listed, 0 included, counts as final.
     */
    private static final List<Integer> PENDING = Arrays.asList(11, 12, 19, 101, 102, 103, 104, 401, 402, 403, 404, 411, 412);
    public final String id;
    public final String displayId;
    public final String paymentMethodId;
    public final String errorCode;
    public final BigDecimal amount;
    public final String currency;
    public final int type;
    public final int status;
    public final long timestamp;
    public final long statusTimestamp;
    public final UserJid senderJid;
    public final UserJid receiverJid;
    public final CountryTransactionData countryData;
    /** The chat message that carries the payment, and its note. */
    public final String messageId;
    public final String note;
    public final String mentions;

    public PaymentTransaction(JSONObject json) {
        id = json.optString("id");
        displayId = json.optString("display-id", null);
        paymentMethodId = json.optString("credential-id", null);
        errorCode = json.optString("error-code", null);
        // Only an amount that is present is parsed; a non-numeric string makes BigDecimal throw
        // NumberFormatException.
        amount = json.has("amount") ? new BigDecimal(json.optString("amount")) : null;
        // A transaction without a currency is taken as MXN.
        currency = json.optString("currency", "MXN");
        type = json.optInt("type");
        status = json.optInt("status");
        timestamp = json.optLong("ts");
        statusTimestamp = json.optLong("status-ts");
        senderJid = UserJid.fromString(json.optString("sender", null));
        receiverJid = UserJid.fromString(json.optString("receiver", null));
        // Country data exists only when at least one of its fields is present; it reads the same
        // JSON.
        countryData = json.has("sender-handle") || json.has("receiver-handle") || json.has("expiry") ? new CountryTransactionData(json) : null;
        messageId = json.optString("message-id", null);
        note = json.optString("note", null);
        mentions = json.optString("mentions", null);
    }

    /** @return the other party: the receiver of what the user sends or requests, else the sender. */
    public UserJid getCounterpartyJid() {
        // Type 1 (sent) or 20 (request sent) gives the receiver; 2 (received) and 10 (request
        // received) give the sender.
        return type == 1 || type == 20 ? receiverJid : senderJid;
    }

    public boolean isRequest() {
        return type == 10 || type == 20;
    }

    public boolean isPendingRequest() {
        return isRequest() && status == 12;
    }

    /** A request has no payment method until it is paid. */
    public boolean hidesPaymentMethod() {
        return isRequest();
    }

    public boolean isFinal() {
        return !PENDING.contains(status);
    }

    /** A status that the app does not know is asked of the server again. */
    public boolean needsSync() {
        return status == 0;
    }

    /** The requester may cancel a pending request. */
    public boolean isCancelable() {
        return type == 20 && status == 12 && ContactManager.getInstance().isMe(senderJid);
    }

    public PaymentCurrencies.Currency getCurrency() {
        return PaymentCurrencies.get(currency);
    }

    public static boolean isValidId(String id) {
        // Only letters, digits and hyphens, e.g. "AB-12"; null or empty is invalid.
        return !TextUtils.isEmpty(id) && id.matches("[0-9A-Za-z-]+");
    }
}
