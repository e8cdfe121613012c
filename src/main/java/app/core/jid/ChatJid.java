package app.core.jid;

/** A jid that a chat can be held with. */
public abstract class ChatJid extends Jid {
    ChatJid(String user, String server) {
        super(user, server);
    }
}
