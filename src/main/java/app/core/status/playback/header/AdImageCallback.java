package app.core.status.playback.header;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.torvarix.R;
import com.torvarix.status.playback.fragment.StatusPlaybackAdFragment;

/** The advertiser's picture arrived, or could not be had: then the plain avatar shows in its place. */
public class AdImageCallback {
    private final StatusPlaybackAdFragment fragment;

    public AdImageCallback(StatusPlaybackAdFragment fragment) {
        this.fragment = fragment;
    }

    public void onImageLoaded(ImageView view, Bitmap bitmap) {
        // Only a failed load (a null bitmap) is handled; once the fragment is no longer added, the
        // view is left alone.
        if (bitmap == null && fragment.isAdded()) {
            view.setImageResource(R.drawable.avatar_contact);
        }
    }
}
