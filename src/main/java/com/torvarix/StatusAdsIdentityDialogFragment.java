/*
 * Builds an OK-only dialog from the parcelable "ad" argument. Its title is the advertiser's name,
 * and its message is a formatted string with that name in it.
 */
package com.torvarix;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import app.core.ads.StatusAdInfo;
import app.core.ui.dialog.DialogHelper;

/** Tells who pays for the ad (the "ad" argument). */
public class StatusAdsIdentityDialogFragment extends DialogHelper.HostedDialogFragment {
    /** The page that shows the dialog. */
    public interface Listener extends DialogHelper.Listener {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws when the fragment has no arguments. A missing "ad" entry gives
        // null here, which then fails on the next line.
        StatusAdInfo ad = requireArguments().getParcelable("ad");
        return new AlertDialog.Builder(requireContext()).setTitle(ad.advertiser.name)
                .setMessage(getString(R.string.ads_identity_message, ad.advertiser.name))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
