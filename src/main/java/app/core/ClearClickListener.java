/*
 * Click listener for the storage screen's delete button; a click only asks the activity to show
 * its confirmation dialog and deletes nothing itself.
 */
package app.core;

import android.view.View;

import com.torvarix.StorageUsageDetailActivity;

/** The storage screen's delete button: asks to confirm. */
public class ClearClickListener implements View.OnClickListener {
    private final StorageUsageDetailActivity activity;

    public ClearClickListener(StorageUsageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showDeleteConfirmation();
    }
}
