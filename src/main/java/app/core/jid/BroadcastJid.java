package app.core.jid;

/** A broadcast list: "id@broadcast". */
public class BroadcastJid extends MultiUserJid {
    BroadcastJid(String id) {
        // The user part is the list's id; the server is always BROADCAST_SERVER.
        super(id, BROADCAST_SERVER);
    }

    /** @return the broadcast-list jid, or null for null or anything else. */
    public static BroadcastJid parse(String raw) {
        return parseAs(raw, BroadcastJid.class);
    }
}
