/*
 * Opens the QR code scanner screen on a click without asking for a result; the QR link span
 * delegates its clicks here too.
 */
package com.app;

import android.content.Intent;
import android.view.View;

import com.torvarix.AddContactActivity;

/** Opens the QR code scanner. */
public class QrClickListener implements View.OnClickListener {
    private final AddContactActivity activity;

    public QrClickListener(AddContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, QrScannerActivity.class));
    }
}
