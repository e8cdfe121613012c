package app.core.jid;

/** A jid that a chat can be held with. */
public abstract class ChatJid extends Jid {
    ChatJid(String user, String server) {
        super(user, server);
    }

    /** @return the chat jid, or null for null or anything else. */
    public static ChatJid fromString(String raw) {
        try {
            Jid jid = Jid.fromString(raw);
            return jid instanceof ChatJid ? (ChatJid) jid : null;
        } catch (InvalidJidException e) {
            return null;
        }
    }
}
