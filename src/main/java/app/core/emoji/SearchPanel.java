package app.core.emoji;

import android.app.Activity;
import android.view.View;

import com.torvarix.emoji.search.EmojiSearchContainer;
import com.torvarix.gif_search.GifSearchContainer;

/** The GIF and emoji search panels, opened from the emoji popup in its place; one is open at a time. */
public class SearchPanel {
    /** Hears when a panel opens or closes. */
    public interface StateListener {
        void onSearchStateChanged(boolean open);
    }

    /** Hears what was picked: a GIF's address or an emoji. */
    public interface ResultListener {
        void onSearchResult(String text);
    }

    public StateListener stateListener;
    public ResultListener resultListener;
    private final SearchContainer gifs;
    private final SearchContainer emoji;
    private final EmojiPopupWindow popup;
    private SearchContainer open;

    public SearchPanel(GifSearchContainer gifs, EmojiSearchContainer emoji, EmojiPopupWindow popup, Activity activity, EmojiCache emojiCache) {
        this.gifs = gifs;
        this.emoji = emoji;
        this.popup = popup;
        // Lets the popup reach this panel.
        popup.searchPanel = this;
        this.gifs.panel = this;
        this.emoji.panel = this;
    }

    /** Opens the GIF search, or the emoji search, in the emoji popup's place, with all it holds listed. */
    public void open(boolean gif) {
        // Closes without notifying, so going from one panel straight to the other sends the
        // listener only the open (true), not a close in between.
        close(false);
        popup.dismiss();
        open = gif ? gifs : emoji;
        // An empty query lists all the panel holds, before the panel is shown.
        open.show("");
        open.setVisibility(View.VISIBLE);
        open.query.requestFocus();
        // stateListener must be set before the first open; it is called without a null check.
        stateListener.onSearchStateChanged(true);
    }

    public boolean isOpen() {
        return open != null;
    }

    /** Closes the open panel, if any; with notify, the state listener hears of it. */
    public void close(boolean notify) {
        if (open == null) {
            return;
        }
        open.setVisibility(View.GONE);
        // Clearing the query fires afterTextChanged, which rebuilds the hidden list for "".
        open.query.setText("");
        open = null;
        if (notify) {
            stateListener.onSearchStateChanged(false);
        }
    }

    /** @return whether back closed an open panel. */
    public boolean handleBack() {
        if (open == null) {
            return false;
        }
        close(true);
        return true;
    }

    void onPicked(String text) {
        // Closes first, so the result listener already sees isOpen() as false.
        close(true);
        resultListener.onSearchResult(text);
    }
}
