package app.core.camera;

import android.view.View;

import com.torvarix.camera.CameraMediaPickerFragment;

/** The gallery toolbar's back arrow closes the camera screen that holds the gallery. */
public class ToolbarNavigationClickListener implements View.OnClickListener {
    private final CameraMediaPickerFragment gallery;

    public ToolbarNavigationClickListener(CameraMediaPickerFragment gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onClick(View view) {
        // The gallery must be attached; getActivity() returns null once the fragment is detached.
        gallery.getActivity().finish();
    }
}
