/*
 * Click listener for the storage screen's cancel control; each click makes the activity leave
 * selection mode without deleting anything.
 */
package app.core;

import android.view.View;

import com.torvarix.StorageUsageDetailActivity;

/** The storage screen's cancel: leaves selection mode. */
public class ClearCancelClickListener implements View.OnClickListener {
    private final StorageUsageDetailActivity activity;

    public ClearCancelClickListener(StorageUsageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.exitSelectionMode();
    }
}
