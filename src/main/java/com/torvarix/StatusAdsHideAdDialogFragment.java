package com.torvarix;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.torvarix.status.playback.fragment.StatusPlaybackBaseFragment;

import app.core.ads.AdServer;
import app.core.ui.dialog.DialogHelper;

/** Asks whether to hide the ad of the status page that shows it; hiding goes to the ad server. */
public class StatusAdsHideAdDialogFragment extends DialogHelper.HostedDialogFragment {
    /** The page that shows the dialog. */
    public interface Listener extends DialogHelper.Listener {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog must be shown as a child of a StatusPlaybackBaseFragment, or the cast fails.
        // The ad id is read when the dialog is built, and cancel hides nothing.
        String adId = ((StatusPlaybackBaseFragment) requireParentFragment()).getAdId();
        return new AlertDialog.Builder(requireContext()).setMessage(R.string.ads_hide_ad_message)
                .setPositiveButton(R.string.ads_menu_hide_ad, (dialog, which) -> AdServer.getInstance().hideAd(adId))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
