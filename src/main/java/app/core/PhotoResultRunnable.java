/*
 * Applies a finished photo task's bitmap to the activity's photo view, but only when the task's
 * activity still exists, is not destroyed, and still holds this same task as its photoTask.
 */
package app.core;

import android.graphics.Bitmap;

import com.torvarix.AddContactResultActivity;
import com.torvarix.R;

/** Shows the loaded photo, or the default avatar, while the screen and the task are current. */
public class PhotoResultRunnable implements Runnable {
    private final AddContactResultActivity.ContactPhotoTask task;
    private final Bitmap bitmap;

    public PhotoResultRunnable(AddContactResultActivity.ContactPhotoTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        AddContactResultActivity activity = task.activityRef.get();
        // A newer task in photoTask means this result is stale; showing it would overwrite the
        // newer photo.
        if (activity == null || activity.isDestroyed() || activity.photoTask != task) {
            return;
        }
        // A null bitmap means no photo was loaded, so the default contact avatar is shown instead.
        if (bitmap != null) {
            activity.photoView.setImageBitmap(bitmap);
        } else {
            activity.photoView.setImageResource(R.drawable.avatar_contact);
        }
    }
}
