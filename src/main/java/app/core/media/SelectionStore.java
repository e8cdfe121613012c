package app.core.media;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** The picked media, in the order they were picked. */
public class SelectionStore {
    /**
     * The list is public and mutable; entries stay in pick order.
     */
    public final List<SelectedMedia> selected = new ArrayList<>();

    public void add(SelectedMedia media) {
        selected.add(media);
    }

    /** Takes the picks that the intent carries as its EXTRA_STREAM in place of the present ones. */
    public void readFrom(Intent intent) {
        // Clears first, so an intent without EXTRA_STREAM leaves no picks.
        selected.clear();
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (uris != null) {
            for (Uri uri : uris) {
                selected.add(new SelectedMedia(uri));
            }
        }
    }
}
