/*
 * On a contact change, parses the full number typed on the add-contact screen and starts that
 * screen's lookup again only when it names the changed contact.
 */
package com.app;

import app.core.ContactChangeNotifier;
import app.core.jid.Jid;
import app.core.jid.UserJid;

import com.torvarix.AddContactActivity;

/** The typed number's contact changed: the number is looked up again. */
public class ContactChangeListener implements ContactChangeNotifier.Listener {
    private final AddContactActivity activity;

    public ContactChangeListener(AddContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onContactChanged(Jid jid) {
        UserJid typed = UserJid.fromString(activity.getFullNumber());
        // A null parse is skipped before equals is called.
        if (typed != null && typed.equals(jid)) {
            AddContactActivity.startLookup(activity);
        }
    }
}
