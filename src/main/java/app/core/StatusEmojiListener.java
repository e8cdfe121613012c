package app.core;

import com.torvarix.EmojiPicker;
import com.torvarix.TextStatusComposerActivity;

/** A picked emoji goes into the composer's entry at the cursor. */
public class StatusEmojiListener implements EmojiPicker.Listener {
    private final TextStatusComposerActivity activity;

    public StatusEmojiListener(TextStatusComposerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEmojiPicked(String emoji) {
        // Handled like a search pick: the emoji goes into the entry as text.
        activity.entry.insert(emoji);
    }
}
