package com.torvarix;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import app.core.ads.AdServer;
import app.core.ads.StatusAdInfo;
import app.core.ui.dialog.DialogHelper;

/** Asks why the ad (the "ad" argument) is reported; the picked reason goes to the ad server. */
public class StatusAdsReportAdReasonDialogFragment extends DialogHelper.HostedDialogFragment {
    /** The page that shows the dialog. */
    public interface Listener extends DialogHelper.Listener {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        StatusAdInfo ad = requireArguments().getParcelable("ad");
        // which indexes this array, so the reason sent is the shown, translated text. Picking an
        // item closes the dialog; cancel sends nothing.
        String[] reasons = getResources().getStringArray(R.array.ads_report_reasons);
        return new AlertDialog.Builder(requireContext()).setTitle(R.string.ads_report_ad_title)
                .setItems(reasons, (dialog, which) -> AdServer.getInstance().reportAd(ad.id, reasons[which]))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
