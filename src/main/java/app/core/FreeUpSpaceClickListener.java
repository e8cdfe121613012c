package app.core;

import android.view.View;

import com.torvarix.StorageUsageDetailActivity;

/** "Free up space" on the storage screen: rows become selectable. */
public class FreeUpSpaceClickListener implements View.OnClickListener {
    private final StorageUsageDetailActivity activity;

    public FreeUpSpaceClickListener(StorageUsageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Same effect as the manage bar: both listeners enter the same selection mode.
        activity.enterSelectionMode();
    }
}
