package app.core.media;

import android.net.Uri;

/** A picked picture or video. */
public class SelectedMedia {
    public final Uri uri;

    /**
     * The uri is kept as given and not checked for null.
     */
    public SelectedMedia(Uri uri) {
        this.uri = uri;
    }
}
