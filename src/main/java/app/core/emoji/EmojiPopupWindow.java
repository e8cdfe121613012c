/*
 * Builds the emoji popup that replaces the soft keyboard: a row with two buttons for GIF search
 * and emoji search above an emoji grid. Picked emoji go to the listener given through setListener,
 * and the two buttons open searchPanel in GIF or emoji mode. The emoji button toggles the popup.
 * show and dismiss keep the root layout's reserved popup height in step with whether the popup is
 * visible.
 */
package app.core.emoji;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.torvarix.EmojiPicker;
import com.torvarix.EmojiPopupLayout;
import com.torvarix.MentionableEntry;
import com.torvarix.R;

import app.core.ConversationFlags;
import app.core.ContactManager;
import app.core.ScreenMetrics;
import app.core.TextFormatter;
import app.core.data.ChatObserver;
import app.core.data.IntentFactory;
import app.core.data.TransactionFactory;
import app.core.download.MediaDownloader;
import app.core.media.EmojiLoader;
import app.core.mentions.MentionsCache;
import app.core.settings.AppPreferences;
import app.core.system.locale.SettingsStore;
import app.core.text.QuotedMessages;
import app.core.util.TaskExecutor;

/**
 * The emoji popup in the keyboard's place: the emoji grid and the buttons that open the GIF and emoji
 * search; the emoji button opens and closes it. The chat services it is handed are not used here.
 */
public class EmojiPopupWindow extends PopupWindow {
    private final EmojiPopupLayout root;
    private final MentionableEntry entry;
    private EmojiPicker.Listener listener;
    /** The search panel that its buttons open; set by the panel. */
    SearchPanel searchPanel;

    public EmojiPopupWindow(Activity activity, ContactManager contactManager, Object chatLocks, TaskExecutor executor,
            PresenceManager presenceManager, AppPreferences userPrefs, EmojiLoader emojiLoader, EmojiCache emojiCache,
            ConversationFlags flags, WebPreviewLoader webPreviewLoader, Object chatCache, StatusSettings statusSettings,
            QuotedMessages quotedMessages, MentionsCache mentionsCache, TextFormatter textFormatter, SettingsStore strings,
            TransactionFactory transactionFactory, ChatObserver chatObserver, DraftStore draftStore, IntentFactory intentFactory,
            Object messageCache, MediaDownloader mediaDownloader, EmojiPopupLayout root, ImageButton emojiButton,
            MentionableEntry entry, Object quoted, Object mentions, Object draft) {
        super(activity);
        this.root = root;
        this.entry = entry;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The height is 240 density-independent pixels. For example, a density of 2 gives 480
        // pixels.
        setHeight((int) (240 * ScreenMetrics.instance.density));
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout buttons = new LinearLayout(activity);
        // The true flag makes this button open the search panel in GIF mode, and the false flag on
        // the next one opens it for emoji.
        buttons.addView(button(activity, R.string.gif_search, true));
        buttons.addView(button(activity, R.string.emoji_search, false));
        content.addView(buttons);
        // Each picked emoji is forwarded to whatever listener is current when it is picked, so
        // setListener can be called after construction.
        content.addView(new EmojiPicker(activity, emoji -> listener.onEmojiPicked(emoji)));
        setContentView(content);
        // A single button both opens and closes the popup, depending on whether it is showing.
        emojiButton.setOnClickListener(view -> {
            if (isShowing()) {
                dismiss();
            } else {
                show();
            }
        });
    }

    private Button button(Activity activity, int text, boolean gif) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(view -> searchPanel.open(gif));
        return button;
    }

    public void setListener(EmojiPicker.Listener listener) {
        this.listener = listener;
    }

    /** Shows the popup at the screen's bottom in the keyboard's place. */
    public void show() {
        // The keyboard is hidden first so that it and the popup never occupy the bottom of the
        // screen together.
        entry.showKeyboard(false);
        // The root is told the popup's height so its layout can leave room for the popup.
        root.setPopupHeight(getHeight());
        showAtLocation(root, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void dismiss() {
        // The reserved height is reset to zero before the window closes.
        root.setPopupHeight(0);
        super.dismiss();
    }

    /** Closes the popup for good (its screen is gone). */
    public void release() {
        // Clearing the dismiss listener first means this final close runs no dismiss callback.
        setOnDismissListener(null);
        dismiss();
    }
}
