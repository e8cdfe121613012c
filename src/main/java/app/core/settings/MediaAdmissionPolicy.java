package app.core.settings;

import android.os.Environment;

/** Whether the app may show its media: while the storage that holds the media files is there to read. */
public class MediaAdmissionPolicy {
    private static final MediaAdmissionPolicy instance = new MediaAdmissionPolicy();

    public static MediaAdmissionPolicy getInstance() {
        return instance;
    }

    public boolean isAllowed() {
        String state = Environment.getExternalStorageState();
        // Read-only storage still counts, since showing media only reads it.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }
}
