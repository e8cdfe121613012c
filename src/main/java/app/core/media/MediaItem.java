package app.core.media;

import android.net.Uri;

/** A picture or video of the gallery: its uri and its file. */
public class MediaItem {
    private final Uri uri;
    private final String filePath;

    /**
     * Both values are kept as given; neither is checked for null.
     */
    public MediaItem(Uri uri, String filePath) {
        this.uri = uri;
        this.filePath = filePath;
    }

    public Uri getUri() {
        return uri;
    }

    public String getFilePath() {
        return filePath;
    }
}
