package com.torvarix;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.core.BlockList;
import app.core.BlockListManager;
import app.core.jid.UserJid;

/** Asks to unblock a contact before it can be added; confirming runs the listener. */
public class UnblockDialogFragment extends DialogFragment {
    /**
     * Not saved with the fragment; after recreation it is null until onCreateDialog rebuilds it.
     */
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
        // Only an Unblocker's jid goes into the arguments. Any other listener cannot be rebuilt,
        // so after recreation the button does nothing.
        if (listener instanceof Unblocker) {
            args.putString("jid", ((Unblocker) listener).jid.getRawJid());
        }
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    /** @return a listener that unblocks the jid in the block list (and so on the chat server). */
    public static Listener createUnblockListener(Activity activity, BlockList blockList, UserJid jid) {
        // The activity is not used.
        return new Unblocker(blockList, jid);
    }

    /** Unblocks one jid; a dialog recreated while open makes it again from its arguments. */
    private static class Unblocker implements Listener {
        final BlockList blockList;
        final UserJid jid;

        Unblocker(BlockList blockList, UserJid jid) {
            this.blockList = blockList;
            this.jid = jid;
        }

        @Override
        public void onUnblock() {
            blockList.unblock(jid);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String jid = requireArguments().getString("jid");
        // Rebuilt only when the field was lost, as after recreation, and a jid was saved; the
        // block list then comes from BlockListManager.
        if (listener == null && jid != null) {
            listener = createUnblockListener(getActivity(), BlockListManager.getInstance(), UserJid.fromString(jid));
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getInt("title"))
                .setMessage(requireArguments().getString("message"))
                .setPositiveButton(R.string.unblock, (dialog, which) -> {
                    // Covers a recreated dialog whose listener was not an Unblocker.
                    if (listener != null) {
                        listener.onUnblock();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
