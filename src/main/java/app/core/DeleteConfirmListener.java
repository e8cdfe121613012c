package app.core;

import android.content.DialogInterface;

import app.core.data.StorageUsageManager;

import com.torvarix.StorageUsageDetailActivity;

import java.util.Arrays;

/** The storage screen's confirmed delete: the checked types' messages of the chat are deleted, and the screen shows the deletion under way. */
public class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private final StorageUsageDetailActivity activity;

    public DeleteConfirmListener(StorageUsageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Sized for every row, then cut to the checked count by copyOf; with none checked, an
        // empty array is passed.
        byte[] mediaTypes = new byte[activity.rows.size()];
        int count = 0;
        for (StorageUsageDetailActivity.StorageRow row : activity.rows.values()) {
            if (row.isSelected()) {
                // Each row's type indexes the media-type table.
                mediaTypes[count++] = StorageUsageManager.ROW_MEDIA_TYPES[row.type];
            }
        }
        // Set before the delete starts, so the screen shows it under way.
        activity.hasPendingDelete = true;
        activity.storageUsageManager.deleteMessages(activity.contactJid, Arrays.copyOf(mediaTypes, count));
        activity.exitSelectionMode();
    }
}
