package app.core;

import app.core.data.StorageUsageManager;
import app.core.jid.ChatJid;
import app.core.util.AsyncExecutor;

import com.torvarix.StorageUsageDetailActivity;

/** When the storage screen's chat changed (its deletion ended): the manage button comes back and the usage is computed anew. */
public class StorageUsageUpdateListener implements StorageUsageManager.Listener {
    private final StorageUsageDetailActivity activity;

    public StorageUsageUpdateListener(StorageUsageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUsageChanged(ChatJid chat) {
        // Only a change to the chat this screen shows counts; changes to other chats are ignored.
        if (chat.equals(activity.contactJid)) {
            // Cleared before the usage is loaded again, so the screen no longer counts a deletion
            // as pending.
            activity.hasPendingDelete = false;
            activity.setDeleteState(8, true, activity.clearButtonTextColor);
            ((AsyncExecutor) activity.sessionManager).execute(new StorageUsageDetailActivity.LoadUsageTask(activity, activity.storageUsageManager, chat, activity.getIntent(), this));
        }
    }
}
