package app.core.jid;

/** The status pseudo-jid: a status update goes to it, and the server hands it on to the own contacts. */
public final class StatusBroadcast {
    /**
     * "status" is a non-empty user at BROADCAST_SERVER, so this parses as a BroadcastJid.
     */
    public static final ChatJid jid = BroadcastJid.parse("status@broadcast");

    private StatusBroadcast() {
    }
}
