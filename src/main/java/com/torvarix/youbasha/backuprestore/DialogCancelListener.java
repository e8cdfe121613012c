package com.torvarix.youbasha.backuprestore;

import android.content.DialogInterface;

/** A dialog's Cancel button: cancels the dialog. */
public final class DialogCancelListener implements DialogInterface.OnClickListener {
    public final int index;

    public DialogCancelListener(int index) {
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
