package com.app;

import app.core.ContactChangeNotifier;
import app.core.jid.Jid;

import com.torvarix.AddContactActivity;

/** A contact changed: the typed number is looked up again. */
public class ContactChangeListener implements ContactChangeNotifier.Listener {
    private final AddContactActivity activity;

    public ContactChangeListener(AddContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onContactChanged(Jid jid) {
        AddContactActivity.startLookup(activity);
    }
}
