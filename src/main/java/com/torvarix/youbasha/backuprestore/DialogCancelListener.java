package com.torvarix.youbasha.backuprestore;

import android.content.DialogInterface;

/** A dialog's Cancel button: cancels the dialog. */
public final class DialogCancelListener implements DialogInterface.OnClickListener {
    public DialogCancelListener(int index) {
        // the callers' index is not read
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // cancel() rather than dismiss(), so the dialog's cancel listener runs as well.
        dialog.cancel();
    }
}
