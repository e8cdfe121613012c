package app.core.system;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.core.media.MediaItem;

import java.io.File;

/** Makes media items from the device's media store rows. */
public class MediaFactory {
    private static final MediaFactory instance = new MediaFactory();

    public static MediaFactory getInstance() {
        return instance;
    }

    /** The item of the cursor's current row, addressed by its file. */
    public MediaItem createItem(Cursor cursor) {
        // Throws IllegalArgumentException when the cursor has no DATA column. A null path makes
        // new File throw.
        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        return new MediaItem(Uri.fromFile(new File(path)), path);
    }
}
