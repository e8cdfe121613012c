/*
 * Shows the advertiser identity dialog when the advertiser's picture is tapped. The ad goes to the
 * dialog through its arguments bundle, and DialogHelper shows it over the playback fragment the
 * listener was built with.
 */
package app.core.status.playback.header;

import android.os.Bundle;
import android.view.View;

import com.torvarix.StatusAdsIdentityDialogFragment;
import com.torvarix.status.playback.fragment.StatusPlaybackAdFragment;

import app.core.ads.StatusAdInfo;
import app.core.ui.dialog.DialogHelper;

/** A tap on the advertiser's picture tells who the advertiser is. */
public class AvatarClickListener implements View.OnClickListener {
    private final StatusPlaybackAdFragment fragment;
    private final StatusAdInfo ad;

    public AvatarClickListener(StatusPlaybackAdFragment fragment, StatusAdInfo ad) {
        this.fragment = fragment;
        this.ad = ad;
    }

    @Override
    public void onClick(View view) {
        StatusAdsIdentityDialogFragment dialog = new StatusAdsIdentityDialogFragment();
        Bundle arguments = new Bundle();
        // Each tap makes a new dialog and bundle, and the ad goes in as a Parcelable under the key
        // "ad".
        arguments.putParcelable("ad", ad);
        dialog.setArguments(arguments);
        DialogHelper.show(fragment, dialog);
    }
}
