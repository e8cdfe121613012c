package app.core;

import android.widget.PopupWindow;

import com.torvarix.TextStatusComposerActivity;

/** When the emoji popup closes, the keyboard comes back in its place. */
public class EmojiPopupDismissListener implements PopupWindow.OnDismissListener {
    private final TextStatusComposerActivity activity;

    public EmojiPopupDismissListener(TextStatusComposerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        // Runs on every dismissal, whatever closed the popup, so the keyboard comes back each
        // time.
        activity.entry.showKeyboard(true);
    }
}
