package app.core;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.torvarix.TextStatusComposerActivity;

import app.core.status.composer.StatusComposerUtils;
import app.core.util.LinkTextUtil;

/** Follows the composer's text: send is enabled with text, and a new link in it has its preview fetched. */
public class StatusTextWatcher implements TextWatcher {
    private final TextStatusComposerActivity activity;

    public StatusTextWatcher(TextStatusComposerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
        // Text of only whitespace counts as empty, so send stays disabled for it.
        boolean hasText = TextUtils.getTrimmedLength(text) > 0;
        // The button changes only when its state flips, so the animation does not replay on each
        // keystroke.
        if (hasText != activity.sendButton.isEnabled()) {
            activity.sendButton.setEnabled(hasText);
            StatusComposerUtils.animateSendButton(activity.sendButton, hasText, true);
        }
        String url = LinkTextUtil.findFirstUrl(text.toString());
        // The same link as before, or none both times, needs no new fetch on each keystroke.
        if (TextUtils.equals(url, activity.previewUrl)) {
            return;
        }
        activity.previewUrl = url;
        // Once the link leaves the text, the preview is cleared.
        if (url == null) {
            activity.showLinkPreview(null);
            return;
        }
        // The page is fetched off the main thread; a preview whose link has left the text meanwhile is dropped.
        activity.messageFactory.execute(() -> {
            WebPageInfo preview = activity.webPreviewLoader.fetch(url);
            activity.mainHandler.post(() -> {
                // This check runs on the main thread, where previewUrl is written, so it compares
                // against the latest link.
                if (url.equals(activity.previewUrl)) {
                    activity.showLinkPreview(preview);
                }
            });
        });
    }
}
