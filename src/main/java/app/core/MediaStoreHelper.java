/*
 * Builds a MediaStore Files query from media-query options: the wanted media types, an optional
 * album bucket, the storage volume and the date order. Each returned row carries only the file's
 * id and its path.
 */
package app.core;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.core.media.MediaQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Asks the device's media store for its pictures and videos. */
public class MediaStoreHelper {
    private static final MediaStoreHelper instance = new MediaStoreHelper();

    public static MediaStoreHelper getInstance() {
        return instance;
    }

    /** @return the rows of the media the options ask for, or null when the store answers none. */
    public Cursor query(ContentResolver resolver, MediaQuery.Options options) {
        List<String> args = new ArrayList<>();
        // Images and GIFs share the image media type, so either flag adds it once; e.g.
        // IMAGES|VIDEOS gives two args and the selection media_type IN (?, ?).
        if ((options.mediaTypes & (MediaQuery.IMAGES | MediaQuery.GIFS)) != 0) {
            args.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
        }
        if ((options.mediaTypes & MediaQuery.VIDEOS) != 0) {
            args.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
        }
        // One '?' per collected type, joined by commas, keeps the placeholders in step with the
        // args list.
        StringBuilder selection = new StringBuilder(MediaStore.Files.FileColumns.MEDIA_TYPE + " IN ("
                + TextUtils.join(", ", Collections.nCopies(args.size(), "?")) + ")");
        if (options.bucketId != null) {
            // The bucket arg is appended after the type args, matching the order of the
            // placeholders.
            selection.append(" AND " + MediaStore.MediaColumns.BUCKET_ID + " = ?");
            args.add(options.bucketId);
        }
        // Any storage other than EXTERNAL reads the internal volume; any sort order other than
        // NEWEST_FIRST sorts oldest first.
        return resolver.query(MediaStore.Files.getContentUri(options.storage == MediaQuery.EXTERNAL ? "external" : "internal"),
                new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA}, selection.toString(), args.toArray(new String[0]),
                MediaStore.MediaColumns.DATE_ADDED + (options.sortOrder == MediaQuery.NEWEST_FIRST ? " DESC" : " ASC"));
    }
}
