package com.app;

import android.text.style.ClickableSpan;
import android.view.View;

import com.torvarix.AddContactActivity;

/** The "QR code" link: opens the QR code scanner. */
public class QrLinkSpan extends ClickableSpan {
    private final AddContactActivity activity;

    public QrLinkSpan(AddContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        // Uses the button's listener, so the link and the button open the same scanner.
        new QrClickListener(activity).onClick(widget);
    }
}
