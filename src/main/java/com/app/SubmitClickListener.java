package com.app;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

import com.torvarix.AddContactActivity;

/** Opens the system contact editor with the typed number; its answer comes back as result 2. */
public class SubmitClickListener implements View.OnClickListener {
    private final AddContactActivity activity;

    public SubmitClickListener(AddContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // With this type, the contacts app opens its editor for a new contact.
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION).setType(ContactsContract.RawContacts.CONTENT_TYPE);
        // The number is filled in with its country code, so it can be saved as typed.
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, activity.getFullNumber());
        activity.startActivityForResult(intent, 2);
    }
}
