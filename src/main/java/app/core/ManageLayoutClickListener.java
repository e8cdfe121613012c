/*
 * A tap on the storage screen's manage bar puts the detail activity into selection mode, the same
 * call the free-up-space button makes.
 */
package app.core;

import android.view.View;

import com.torvarix.StorageUsageDetailActivity;

/** The storage screen's manage bar: rows become selectable. */
public class ManageLayoutClickListener implements View.OnClickListener {
    private final StorageUsageDetailActivity activity;

    public ManageLayoutClickListener(StorageUsageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.enterSelectionMode();
    }
}
