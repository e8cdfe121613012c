/*
 * Rebuilds the chat message that carries a transaction. The key is made from the counterparty
 * chat, whether the user sent it and the message id; the text is the note, and the mentions are
 * parsed from their stored string. TransactionStore.put adds the message this returns.
 */
package app.core.store;

import android.text.TextUtils;

import app.core.ContactManager;
import app.core.jid.UserJid;
import app.core.message.MessageRow;
import app.core.store.payments.PaymentTransaction;

import java.util.ArrayList;

/** The chat message that carries a transaction, with its note. */
public class TransactionMessages {
    private static final TransactionMessages instance = new TransactionMessages();

    public static TransactionMessages getInstance() {
        return instance;
    }

    /** @return the message, or null for no transaction or one without a message. */
    public MessageRow getMessage(PaymentTransaction transaction) {
        if (transaction == null || transaction.messageId == null) {
            return null;
        }
        boolean fromMe = ContactManager.getInstance().isMe(transaction.senderJid);
        MessageRow message = new MessageRow(new MessageRow.Key(transaction.getCounterpartyJid(), fromMe, transaction.messageId), transaction.timestamp);
        // A message the user sent keeps no sender, and any other message names the transaction's
        // sender.
        message.sender = fromMe ? null : transaction.senderJid;
        message.text = transaction.note;
        message.mentions = new ArrayList<>();
        // Mentions are stored as a comma-separated list of jids, so "a,b" gives two entries, and a
        // null or empty string gives an empty list.
        for (String raw : TextUtils.isEmpty(transaction.mentions) ? new String[0] : transaction.mentions.split(",")) {
            message.mentions.add(UserJid.fromString(raw));
        }
        return message;
    }
}
