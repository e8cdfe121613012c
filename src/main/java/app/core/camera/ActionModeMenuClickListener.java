/*
 * Menu listener for the picker's selection toolbar; it ignores which item was tapped and passes
 * the fragment's current selectedUris to openSelectedMedia.
 */
package app.core.camera;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.torvarix.camera.CameraMediaPickerFragment;

/** The selection bar's OK opens the selected media in the preview. */
public class ActionModeMenuClickListener implements Toolbar.OnMenuItemClickListener {
    private final CameraMediaPickerFragment gallery;

    public ActionModeMenuClickListener(CameraMediaPickerFragment gallery) {
        this.gallery = gallery;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        gallery.openSelectedMedia(gallery.selectedUris);
        // Returning true reports the tap as handled.
        return true;
    }
}
