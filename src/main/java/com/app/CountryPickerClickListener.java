/*
 * Starts the country picker for a result with request code 1, which the add-contact screen must
 * tell apart from the contact editor's answer, sent with request code 2.
 */
package com.app;

import android.content.Intent;
import android.view.View;

import com.torvarix.AddContactActivity;
import com.torvarix.CountryPicker;

/** Opens the country picker; its answer comes back as result 1. */
public class CountryPickerClickListener implements View.OnClickListener {
    private final AddContactActivity activity;

    public CountryPickerClickListener(AddContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivityForResult(new Intent(activity, CountryPicker.class), 1);
    }
}
