/*
 * On a click of the lookup status error, shows a long toast through the add-contact screen's
 * toaster explaining that the number cannot be checked now.
 */
package com.app;

import android.view.View;
import android.widget.Toast;

import com.torvarix.AddContactActivity;
import com.torvarix.R;

/** Explains the status error: the number cannot be checked now. */
public class StatusErrorClickListener implements View.OnClickListener {
    private final AddContactActivity activity;

    public StatusErrorClickListener(AddContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toaster.show(R.string.add_contact_lookup_error_explained, Toast.LENGTH_LONG);
    }
}
