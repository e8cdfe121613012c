package app.core;

import com.torvarix.TextStatusComposerActivity;

import app.core.emoji.SearchPanel;

/** A pick in the GIF or emoji search (a GIF's address, an emoji) goes into the composer's entry at the cursor. */
public class SearchResultListener implements SearchPanel.ResultListener {
    private final TextStatusComposerActivity activity;

    public SearchResultListener(TextStatusComposerActivity activity) {
        this.activity = activity;
    }

    /**
     * Every result, a GIF's address or an emoji alike, is added to the entry as plain text.
     */
    @Override
    public void onSearchResult(String text) {
        activity.entry.insert(text);
    }
}
