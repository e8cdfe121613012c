package com.torvarix;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.core.BlockList;
import app.core.jid.UserJid;

/** Asks to unblock a contact before it can be added; confirming runs the listener. */
public class UnblockDialogFragment extends DialogFragment {
    private Listener listener;

    public interface Listener {
        void onUnblock();
    }

    /** The flag is false in every caller; nothing here reads it. */
    public static UnblockDialogFragment newInstance(String message, int titleRes, boolean flag, Listener listener) {
        UnblockDialogFragment fragment = new UnblockDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putInt("title", titleRes);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    /** @return a listener that unblocks the jid in the block list (and so on the chat server). */
    public static Listener createUnblockListener(Activity activity, BlockList blockList, UserJid jid) {
        return () -> blockList.unblock(jid);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getInt("title"))
                .setMessage(requireArguments().getString("message"))
                .setPositiveButton(R.string.unblock, (dialog, which) -> {
                    // A dialog restored after recreation has lost its listener and only closes.
                    if (listener != null) {
                        listener.onUnblock();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
