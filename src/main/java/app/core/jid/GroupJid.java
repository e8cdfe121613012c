package app.core.jid;

/** A group: "id@g.torvarix.net". */
public class GroupJid extends MultiUserJid {
    GroupJid(String id) {
        super(id, GROUP_SERVER);
    }
}
