package app.core.messages.factory;

import app.core.jid.BroadcastJid;
import app.core.jid.UserJid;
import app.core.message.MessageRow;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/** Makes the system messages that record what happened in a chat. */
public class SystemMessageFactory {
    /** The action of the message that opens a new broadcast list. */
    public static final int ACTION_BROADCAST_CREATED = 1;
    private static final SystemMessageFactory instance = new SystemMessageFactory();

    public static SystemMessageFactory getInstance() {
        return instance;
    }

    /** The first message of a broadcast list that the author made at the time, naming its recipients; a null id gets a new one. */
    public MessageRow createBroadcastMessage(BroadcastJid jid, long timestamp, String id, List<UserJid> recipients, UserJid author) {
        // The same 32 upper-case hex digits as an own message's id when none is given.
        String keyId = id != null ? id : UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
        // fromMe is true, and author is recorded as the sender.
        MessageRow message = new MessageRow(new MessageRow.Key(jid, true, keyId), timestamp);
        message.sender = author;
        message.action = ACTION_BROADCAST_CREATED;
        // A copy, so later changes to the caller's list do not show in the message; a null list
        // throws.
        message.participants = new ArrayList<>(recipients);
        return message;
    }
}
