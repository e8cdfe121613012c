/*
 * A click hands off to the activity's managed dialog with id 0; the activity builds that dialog,
 * and nothing stops here.
 */
package app.core;

import android.view.View;

import com.torvarix.LiveLocationPrivacyActivity;

/** Asks to confirm stopping every share (dialog 0). */
public class StopSharingClickListener implements View.OnClickListener {
    private final LiveLocationPrivacyActivity activity;

    public StopSharingClickListener(LiveLocationPrivacyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showDialog(0);
    }
}
