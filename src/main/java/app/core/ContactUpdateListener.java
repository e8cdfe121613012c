package app.core;

import app.core.jid.Jid;

import com.torvarix.AddContactResultActivity;

/** A change of the screen's contact in the store: contact and business card are shown again. */
public class ContactUpdateListener implements ContactChangeNotifier.Listener {
    private final AddContactResultActivity activity;

    public ContactUpdateListener(AddContactResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onContactChanged(Jid jid) {
        // With no contact yet, every change redraws; otherwise only changes to this screen's jid
        // do.
        if (activity.contactJid == null || activity.contactJid.equals(jid)) {
            activity.updateContact();
            activity.updateBusinessCard(false, false);
        }
    }
}
