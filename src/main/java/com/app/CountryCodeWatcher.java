/*
 * After each edit of the calling-code field, stores the trimmed code on the add-contact screen,
 * derives its region, shows the region's name, switches the number formatter to it and starts a
 * new lookup.
 */
package com.app;

import android.text.Editable;
import android.text.TextWatcher;

import com.app.util.PhoneUtils;
import com.torvarix.AddContactActivity;

/** The typed calling code sets the country, its name and the number's formatter. */
public class CountryCodeWatcher implements TextWatcher {
    private final AddContactActivity activity;

    public CountryCodeWatcher(AddContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.countryCode = s.toString().trim();
        // No region is passed, so the code alone decides: "1" gives "US", that code's main region,
        // while an empty or four-digit code gives "ZZ" and so an empty name.
        activity.isoCode = PhoneUtils.getIsoCode(activity.countryCode, null);
        activity.countryNameView.setText(activity.phoneUtils.getCountryName(activity.stringResolver, activity.isoCode));
        activity.setCountryFormatter(activity.isoCode);
        AddContactActivity.startLookup(activity);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
