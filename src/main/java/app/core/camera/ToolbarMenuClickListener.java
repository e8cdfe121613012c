/*
 * Menu listener for the picker's main toolbar; whichever item is tapped, it calls
 * enterSelectionMode on the fragment.
 */
package app.core.camera;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.torvarix.camera.CameraMediaPickerFragment;

/** The gallery toolbar's "select multiple" starts the selection mode. */
public class ToolbarMenuClickListener implements Toolbar.OnMenuItemClickListener {
    private final CameraMediaPickerFragment gallery;

    public ToolbarMenuClickListener(CameraMediaPickerFragment gallery) {
        this.gallery = gallery;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        gallery.enterSelectionMode();
        // Returning true reports the tap as handled.
        return true;
    }
}
