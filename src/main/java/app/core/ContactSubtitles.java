package app.core;

import app.core.contacts.ContactJid;
import app.core.contacts.ContactNameProvider;
import app.core.jid.UserJid;

/** The line under a contact's name: its formatted number. */
public class ContactSubtitles {
    private static final ContactSubtitles instance = new ContactSubtitles();

    public static ContactSubtitles getInstance() {
        return instance;
    }

    /** @return the user's formatted number, or "" for other jids. */
    public String getSubtitle(ContactJid contact) {
        // Only user jids get a subtitle; the name is looked up under a new ContactJid of the same
        // jid.
        return contact.getJid() instanceof UserJid ? ContactNameProvider.getInstance().getDisplayName(new ContactJid(contact.getJid())) : "";
    }
}
