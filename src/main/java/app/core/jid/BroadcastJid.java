package app.core.jid;

/** A broadcast list: "id@broadcast". */
public class BroadcastJid extends MultiUserJid {
    BroadcastJid(String id) {
        super(id, BROADCAST_SERVER);
    }

    /** @return the broadcast-list jid, or null for null or anything else. */
    public static BroadcastJid parse(String raw) {
        try {
            Jid jid = Jid.fromString(raw);
            return jid instanceof BroadcastJid ? (BroadcastJid) jid : null;
        } catch (InvalidJidException e) {
            return null;
        }
    }
}
