package app.core.jid;

/** A group: "id@g.torvarix.net". */
public class GroupJid extends MultiUserJid {
    GroupJid(String id) {
        super(id, GROUP_SERVER);
    }

    /** @return the group jid, or null for null or anything else. */
    public static GroupJid fromString(String raw) {
        // Any non-empty id at the group server passes; the id is not checked further.
        return parseAs(raw, GroupJid.class);
    }
}
