package com.app;

import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;

import com.torvarix.AddContactActivity;

/** Formats the number as it is typed for the country, then looks it up. */
public class PhoneFormatWatcher extends PhoneNumberFormattingTextWatcher {
    private final AddContactActivity activity;

    public PhoneFormatWatcher(AddContactActivity activity, String iso) {
        // The country is fixed once the watcher exists, so another country needs a new watcher.
        super(iso);
        this.activity = activity;
    }

    @Override
    public synchronized void afterTextChanged(Editable s) {
        // Formatting runs first, so the lookup reads the number as it is shown.
        super.afterTextChanged(s);
        AddContactActivity.startLookup(activity);
    }
}
