/*
 * Keeps the activity and contact given at construction. Each click views the contact's jid as a
 * ChatJid, builds a conversation intent for it and starts that from the activity.
 */
package app.core.payments.listeners;

import android.app.Activity;
import android.view.View;

import app.core.contacts.ContactJid;
import app.core.jid.ChatJid;

import com.torvarix.Conversation;

/** Opens the chat with the transaction's other party. */
public class ContactClickListener implements View.OnClickListener {
    public final Activity activity;
    public final ContactJid contact;

    public ContactClickListener(Activity activity, ContactJid contact) {
        this.activity = activity;
        this.contact = contact;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(Conversation.createIntent(activity, contact.getJidAs(ChatJid.class)));
    }
}
