package app.core.jid;

/** A jid that a chat can be held with. */
public abstract class ChatJid extends Jid {
    ChatJid(String user, String server) {
        super(user, server);
    }

    /** @return the chat jid, or null for null or anything else. */
    public static ChatJid fromString(String raw) {
        // User, group and broadcast jids pass; the bare server jid gives null.
        return parseAs(raw, ChatJid.class);
    }
}
