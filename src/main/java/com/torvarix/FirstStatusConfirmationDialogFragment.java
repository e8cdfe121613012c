package com.torvarix;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.core.data.PrivacyManager;

/** Asks, before the first status, to confirm who sees it; confirming is kept and the status goes. */
public class FirstStatusConfirmationDialogFragment extends DialogFragment {
    /** The screen that sends the status once it is confirmed. */
    public interface Host {
        void onStatusConfirmed();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only the send button stores the confirmation; cancel stores nothing and sends nothing.
        return new AlertDialog.Builder(requireContext()).setMessage(R.string.first_status_confirmation)
                .setPositiveButton(R.string.send_status, (dialog, which) -> {
                    // Stored before the host sends. The activity must implement Host, or the cast
                    // throws ClassCastException.
                    PrivacyManager.getInstance().setFirstStatusConfirmed();
                    ((Host) requireActivity()).onStatusConfirmed();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
