/*
 * Delivers a groups-in-common result to the contact result screen. The result is dropped unless
 * the screen still exists and still owns the task that produced it.
 */
package app.core;

import app.core.contacts.ContactJid;

import com.torvarix.AddContactResultActivity;

import java.util.List;

/** Shows the groups in common while the screen and the task are current. */
public class GroupsResultRunnable implements Runnable {
    private final AddContactResultActivity.ContactPhotoTask task;
    private final List<ContactJid> groups;

    public GroupsResultRunnable(AddContactResultActivity.ContactPhotoTask task, List<ContactJid> groups) {
        this.task = task;
        this.groups = groups;
    }

    @Override
    public void run() {
        AddContactResultActivity activity = task.activityRef.get();
        // The reference may be cleared, the activity destroyed or a newer task started; in each
        // case the result is stale and nothing is shown.
        if (activity != null && !activity.isDestroyed() && activity.photoTask == task) {
            activity.setGroups(groups);
        }
    }
}
