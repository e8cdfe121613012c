/*
 * Reads the raw jid that createIntent put in the intent, looks up the saved contact for it and
 * titles the screen with that contact's display name, falling back to a contact built from the jid
 * alone. A jid that fails to parse closes the screen at once, and the target-based createIntent
 * only passes its jid on.
 */
package com.torvarix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.core.BaseActivity;
import app.core.contacts.ContactJid;
import app.core.contacts.ContactNameProvider;
import app.core.contacts.ContactStore;
import app.core.jid.ChatJid;
import app.core.jid.Jid;
import app.core.jid.InvalidJidException;

/** The chat screen: opens for the chat of the jid it is given, titled with that chat's name. */
public class Conversation extends BaseActivity {
    public static Intent createIntent(Context context, ChatJid jid) {
        return new Intent(context, Conversation.class).putExtra("jid", jid.getRawJid());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The "jid" key must match the one createIntent writes.
            Jid jid = Jid.fromString(getIntent().getStringExtra("jid"));
            ContactJid contact = ContactStore.getInstance().getContact(jid);
            setTitle(ContactNameProvider.getInstance().getDisplayName(contact != null ? contact : new ContactJid(jid)));
        } catch (InvalidJidException e) {
            finish();
        }
    }

    public static Intent createIntent(Context context, ConversationTarget target) {
        return createIntent(context, target.jid);
    }
}
