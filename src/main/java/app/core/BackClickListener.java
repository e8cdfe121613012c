package app.core;

import android.view.View;

import com.torvarix.StorageUsageDetailActivity;

/** The storage screen's back arrow: as the back key. */
public class BackClickListener implements View.OnClickListener {
    private final StorageUsageDetailActivity activity;

    public BackClickListener(StorageUsageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Goes through onBackPressed so the activity's own back handling runs, rather than a bare
        // finish.
        activity.onBackPressed();
    }
}
