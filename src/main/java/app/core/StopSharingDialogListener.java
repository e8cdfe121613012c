/*
 * Set as a dialog button listener, it asks the activity's live location manager to stop all
 * sharing; the pressed button is not checked, so it belongs on the stop button only.
 */
package app.core;

import android.content.DialogInterface;

import com.torvarix.LiveLocationPrivacyActivity;

/** The confirmation's "stop": ends every share. */
public class StopSharingDialogListener implements DialogInterface.OnClickListener {
    private final LiveLocationPrivacyActivity activity;

    public StopSharingDialogListener(LiveLocationPrivacyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.liveLocationManager.stopAllSharing();
    }
}
