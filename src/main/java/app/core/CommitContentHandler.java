package app.core;

import android.os.Bundle;

import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.torvarix.TextStatusComposerActivity;

/** A GIF or image sent from the keyboard: a text status takes its web address, as a GIF search pick; content with none is refused. */
public class CommitContentHandler implements InputConnectionCompat.OnCommitContentListener {
    private final TextStatusComposerActivity activity;
    private final CommitContentTracker tracker;

    public CommitContentHandler(TextStatusComposerActivity activity, CommitContentTracker tracker) {
        this.activity = activity;
        this.tracker = tracker;
    }

    @Override
    public boolean onCommitContent(InputContentInfoCompat content, int flags, Bundle options) {
        String link = tracker.take(content);
        if (link == null) {
            // False tells the keyboard the content was not accepted.
            return false;
        }
        // Only the link goes into the text; take has already released the content's permission.
        activity.entry.insert(link);
        return true;
    }
}
