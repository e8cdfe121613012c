package app.core.jid;

/** A jid with several participants: a group or a broadcast list. */
public abstract class MultiUserJid extends ChatJid {
    /**
     * The constructor is package-private, so only classes of this package can extend this one.
     */
    MultiUserJid(String user, String server) {
        super(user, server);
    }
}
