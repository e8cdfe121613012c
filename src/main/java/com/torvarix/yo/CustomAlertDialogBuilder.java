package com.torvarix.yo;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/** The settings screens' dialog builder, in the app's AppCompat theme. */
public class CustomAlertDialogBuilder extends AlertDialog.Builder {
    public CustomAlertDialogBuilder(Context context) {
        // The builder takes its theme from the given context, since no theme id is passed.
        super(context);
    }
}
