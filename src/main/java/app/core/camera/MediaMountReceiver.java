package app.core.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvarix.gallerypicker.MediaGalleryFragmentBase;

/** Storage was mounted, removed or scanned: the gallery loads its media again. */
public class MediaMountReceiver extends BroadcastReceiver {
    private final MediaGalleryFragmentBase gallery;

    public MediaMountReceiver(MediaGalleryFragmentBase gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's action is not checked; every broadcast this receiver gets reloads the whole
        // gallery.
        gallery.reloadMedia();
    }
}
