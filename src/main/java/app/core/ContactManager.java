package app.core;

import app.core.jid.UserJid;

import com.torvarix.Me;

/** The own account. */
public class ContactManager {
    private static final ContactManager instance = new ContactManager();
    /** The own jid; null before registration. */
    public UserJid selfJid;
    /** The own registration; null before registration. */
    public Me me;

    public static ContactManager getInstance() {
        return instance;
    }

    public boolean isMe(UserJid jid) {
        // False for null, and before registration, when selfJid is null.
        return jid != null && jid.equals(selfJid);
    }
}
