package app.core.jid;

/** A broadcast list: "id@broadcast". */
public class BroadcastJid extends MultiUserJid {
    BroadcastJid(String id) {
        super(id, BROADCAST_SERVER);
    }
}
