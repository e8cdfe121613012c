package app.core;

import app.core.location.LiveLocationManager;

import com.torvarix.LiveLocationPrivacyActivity;

/** Refreshes the live location screen, on its UI thread, when the shares change. */
public class SharingChangeListener implements LiveLocationManager.Listener {
    private final LiveLocationPrivacyActivity activity;

    public SharingChangeListener(LiveLocationPrivacyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSharingChanged() {
        // The change may be reported on another thread, so the list is refreshed only on the UI
        // thread.
        activity.runOnUiThread(activity::refreshList);
    }
}
