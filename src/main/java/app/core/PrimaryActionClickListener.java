/*
 * Bound to one row's contact, a click turns that contact's jid into a chat jid and starts the
 * conversation screen from the given activity.
 */
package app.core;

import android.view.View;

import app.core.contacts.ContactJid;
import app.core.jid.ChatJid;

import com.torvarix.AddContactResultActivity;
import com.torvarix.Conversation;

/** Opens the chat with the row's contact. */
public class PrimaryActionClickListener implements View.OnClickListener {
    private final AddContactResultActivity activity;
    private final ContactJid contact;

    public PrimaryActionClickListener(AddContactResultActivity activity, ContactJid contact) {
        this.activity = activity;
        this.contact = contact;
    }

    @Override
    public void onClick(View v) {
        // getJidAs gives the ChatJid form, which is what Conversation.createIntent takes.
        activity.startActivity(Conversation.createIntent(activity, contact.getJidAs(ChatJid.class)));
    }
}
