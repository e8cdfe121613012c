/*
 * Navigation-icon listener for the picker's selection toolbar, holding only its fragment and
 * handing each tap to exitSelectionMode.
 */
package app.core.camera;

import android.view.View;

import com.torvarix.camera.CameraMediaPickerFragment;

/** The selection bar's back arrow leaves the selection mode. */
public class ActionModeNavigationClickListener implements View.OnClickListener {
    private final CameraMediaPickerFragment gallery;

    public ActionModeNavigationClickListener(CameraMediaPickerFragment gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onClick(View view) {
        // The tapped view is ignored.
        gallery.exitSelectionMode();
    }
}
