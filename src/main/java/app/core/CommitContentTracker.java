package app.core;

import androidx.core.view.inputmethod.InputContentInfoCompat;

/** Keeps the content the keyboard committed until its link is taken, then lets its read permission go. */
public class CommitContentTracker {
    /** @return the content's web address (null when it has none); the content is released. */
    public String take(InputContentInfoCompat content) {
        String link = content.getLinkUri() == null ? null : content.getLinkUri().toString();
        // Released whether there is a link or not, as only the link string is kept.
        content.releasePermission();
        return link;
    }
}
