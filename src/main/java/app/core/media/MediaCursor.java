/*
 * Gives a query's media items by position, its extras as strings, and change observing, requery
 * and close for the holder to call.
 */
package app.core.media;

import android.database.ContentObserver;

import java.util.HashMap;

/** The media items of a query, by position. */
public interface MediaCursor {
    MediaItem getItem(int position);

    HashMap<String, String> getExtras();

    void close();

    int getCount();

    boolean isEmpty();

    void registerContentObserver(ContentObserver observer);

    void requery();

    void unregisterContentObserver(ContentObserver observer);
}
