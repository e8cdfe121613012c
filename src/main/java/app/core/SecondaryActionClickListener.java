/*
 * Holds the activity and the row's contact given at construction; a click builds a call screen
 * intent for the contact and starts it from that activity.
 */
package app.core;

import android.view.View;

import app.core.contacts.ContactJid;
import app.core.jid.UserJid;
import app.core.voip.CallActivity;

import com.torvarix.AddContactResultActivity;

/** Starts a voice call with the row's contact. */
public class SecondaryActionClickListener implements View.OnClickListener {
    private final AddContactResultActivity activity;
    private final ContactJid contact;

    public SecondaryActionClickListener(AddContactResultActivity activity, ContactJid contact) {
        this.activity = activity;
        this.contact = contact;
    }

    @Override
    public void onClick(View v) {
        // Unlike the chat action, the contact is taken as a UserJid, and false is passed through
        // to CallActivity.createIntent.
        activity.startActivity(CallActivity.createIntent(activity, contact.getJidAs(UserJid.class), false));
    }
}
