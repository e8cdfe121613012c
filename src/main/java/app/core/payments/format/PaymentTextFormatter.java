package app.core.payments.format;

import android.util.Pair;

import app.core.ContactManager;
import app.core.contacts.ContactJid;
import app.core.contacts.ContactNameProvider;
import app.core.contacts.ContactStore;
import app.core.jid.UserJid;
import app.core.store.payments.PaymentCurrencies;
import app.core.store.payments.PaymentTransaction;
import app.core.system.Clock;
import app.core.system.locale.SettingsStore;

import com.torvarix.R;

import java.math.BigDecimal;

/** The texts that show a transaction: amounts, parties' names, status words and colours, time left. */
public class PaymentTextFormatter {
    private static final PaymentTextFormatter instance = new PaymentTextFormatter();
    /**
     * 86,400,000 ms. The last factor is a long, so the product is a long.
     */
    private static final long DAY_MS = 24 * 3600 * 1000L;
    public final SettingsStore strings = SettingsStore.getInstance();

    public static PaymentTextFormatter getInstance() {
        return instance;
    }

    public static String formatAmount(SettingsStore strings, BigDecimal amount, PaymentCurrencies.Currency currency) {
        return currency.formatter.format(strings, amount, true);
    }

    /** Only payments and requests get a short description. */
    public static boolean isDescriptionHidden(PaymentTransaction transaction) {
        return transaction.type != 1 && transaction.type != 2 && !transaction.isRequest();
    }

    /** @return the colour resource of the status: completed, ended otherwise, or still moving. */
    public static int getStatusColor(PaymentTransaction transaction, boolean details) {
        int status = transaction.status;
        // These three codes count as completed. The details flag does not change the result.
        if (status == 17 || status == 106 || status == 405) {
            return R.color.payment_status_completed;
        }
        return transaction.isFinal() ? R.color.payment_status_failed : R.color.payment_status_pending;
    }

    /** @return the status in a word, or "" while it still moves. */
    public String getStatusText(PaymentTransaction transaction) {
        if (!transaction.isFinal()) {
            return "";
        }
        // Reuses the colour decision, so a final transaction's word and colour always agree.
        return strings.getString(getStatusColor(transaction, true) == R.color.payment_status_completed
                ? R.string.payments_transaction_status_completed : R.string.payments_transaction_status_failed);
    }

    /** @return who the user deals with: the receiver of what the user sends or asks for, else the sender. */
    public String getCounterpartyName(PaymentTransaction transaction) {
        // Types 1 and 20 name the receiver; every other type names the sender.
        return transaction.type == 1 || transaction.type == 20 ? getReceiverName(transaction) : getSenderName(transaction);
    }

    public String getRequesterName(PaymentTransaction transaction) {
        return getSenderName(transaction);
    }

    public String getRequesteeName(PaymentTransaction transaction) {
        return getReceiverName(transaction);
    }

    public String getSenderName(PaymentTransaction transaction) {
        return name(transaction.senderJid, transaction.countryData == null ? null : transaction.countryData.getSenderHandle());
    }

    public String getReceiverName(PaymentTransaction transaction) {
        return name(transaction.receiverJid, transaction.countryData == null ? null : transaction.countryData.getReceiverHandle());
    }

    /** @return "You", the contact's name, or else the payment handle ("" for none). */
    private String name(UserJid jid, String handle) {
        // With no user id, the handle from the country data stands in. With neither, the name is
        // empty.
        if (jid == null) {
            return handle == null ? "" : handle;
        }
        if (ContactManager.getInstance().isMe(jid)) {
            return strings.getString(R.string.you);
        }
        ContactJid contact = ContactStore.getInstance().getContact(jid);
        // An unknown jid still gets a display name, from a bare contact built on it.
        return ContactNameProvider.getInstance().getDisplayName(contact != null ? contact : new ContactJid(jid));
    }

    /** @return when the transaction or request expires, in ms; 0 for never. */
    public long getExpiry(PaymentTransaction transaction) {
        // No country data means no expiry, which is returned as 0.
        return transaction.countryData == null ? 0 : transaction.countryData.getExpiryTime();
    }

    /** @return the days left until the time, begun days counted, and their text; null when none are left. */
    public Pair<Integer, String> getTimeLeft(long expiry) {
        long left = expiry - Clock.getInstance().now();
        // An expiry of 0 (never) and an expiry already past both give null.
        if (expiry <= 0 || left <= 0) {
            return null;
        }
        // Rounds begun days up. For example, 1 ms left gives 1 day, exactly 2 days gives 2, and 2
        // days plus 1 ms gives 3.
        int days = (int) ((left + DAY_MS - 1) / DAY_MS);
        return Pair.create(days, strings.getQuantityString(R.plurals.payments_days, days, days));
    }
}
