/*
 * Builds the options for a media-store query and wraps the answer as a MediaCursor. The helper is
 * asked only when emptyResult is unset. The wrapper treats a null cursor, from emptyResult or from
 * the helper, as zero rows for counts, extras, close, observers and requery. Each item is built by
 * the media factory from the row the cursor was moved to.
 */
package app.core.media;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;

import app.core.MediaStoreHelper;
import app.core.system.MediaFactory;

import java.util.HashMap;

/** A query of the device's media store for the gallery. */
public final class MediaQuery {
    /**
     * EXTERNAL and NEWEST_FIRST share the value 2 with VIDEOS; they are told apart only by which
     * field of Options holds them.
     */
    public static final int EXTERNAL = 2;
    public static final int IMAGES = 1;
    public static final int VIDEOS = 2;
    /** GIFs, which the media store files as images. */
    public static final int GIFS = 4;
    public static final int NEWEST_FIRST = 2;

    private MediaQuery() {
    }

    /** What to ask for; an empty result asks for nothing. */
    public static class Options {
        /**
         * When set, query never calls the helper, so the cursor reports no rows and no extras.
         */
        public boolean emptyResult;
        public int storage;
        public int mediaTypes;
        public int sortOrder;
        public String bucketId;
    }

    /** @param bucketId the folder, or null for all */
    public static Options options(int storage, int mediaTypes, int sortOrder, String bucketId) {
        // emptyResult stays false here; a caller sets it on the returned object when needed.
        Options options = new Options();
        options.storage = storage;
        options.mediaTypes = mediaTypes;
        options.sortOrder = sortOrder;
        options.bucketId = bucketId;
        return options;
    }

    /** @return the media, never null: no rows when the store answers none. */
    public static MediaCursor query(MediaStoreHelper helper, ContentResolver resolver, MediaFactory factory, Options options) {
        // A null cursor still gives a usable wrapper, so callers need no null check on the result.
        return new StoreCursor(options.emptyResult ? null : helper.query(resolver, options), factory);
    }

    private static class StoreCursor implements MediaCursor {
        private final Cursor cursor;
        private final MediaFactory factory;

        StoreCursor(Cursor cursor, MediaFactory factory) {
            this.cursor = cursor;
            this.factory = factory;
        }

        @Override
        public MediaItem getItem(int position) {
            // The factory reads whatever row this move lands on, so the item depends on the
            // position given here.
            cursor.moveToPosition(position);
            return factory.createItem(cursor);
        }

        @Override
        public HashMap<String, String> getExtras() {
            HashMap<String, String> extras = new HashMap<>();
            // Bundle.EMPTY has no keys, so an absent cursor gives an empty map.
            Bundle bundle = cursor == null ? Bundle.EMPTY : cursor.getExtras();
            for (String key : bundle.keySet()) {
                // String.valueOf turns a null value into the text "null" instead of dropping the
                // key.
                extras.put(key, String.valueOf(bundle.get(key)));
            }
            return extras;
        }

        @Override
        public void close() {
            if (cursor != null) {
                cursor.close();
            }
        }

        @Override
        public int getCount() {
            // With no cursor the count is 0, which also makes isEmpty true.
            return cursor == null ? 0 : cursor.getCount();
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public void registerContentObserver(ContentObserver observer) {
            // Observers, requery and close do nothing when there is no cursor.
            if (cursor != null) {
                cursor.registerContentObserver(observer);
            }
        }

        @Override
        public void requery() {
            if (cursor != null) {
                cursor.requery();
            }
        }

        @Override
        public void unregisterContentObserver(ContentObserver observer) {
            if (cursor != null) {
                cursor.unregisterContentObserver(observer);
            }
        }
    }
}
