package app.core;

import com.torvarix.TextStatusComposerActivity;

import app.core.emoji.SearchPanel;

/** When the search panel closes, typing goes to the composer's entry again. */
public class SearchStateListener implements SearchPanel.StateListener {
    private final TextStatusComposerActivity activity;

    public SearchStateListener(TextStatusComposerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSearchStateChanged(boolean open) {
        // Opening the panel needs nothing here. On close, focus returns to the entry so typing
        // goes there again.
        if (!open) {
            activity.entry.requestFocus();
        }
    }
}
