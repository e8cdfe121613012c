package app.core;

import android.view.View;

import com.torvarix.TextStatusComposerActivity;

/** The preview row's cancel: the status goes without the link's preview. */
public class LinkPreviewCancelListener implements View.OnClickListener {
    private final TextStatusComposerActivity activity;

    public LinkPreviewCancelListener(TextStatusComposerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Cleared before hiding, so a status sent afterwards carries no preview.
        activity.linkPreview = null;
        activity.hidePreview();
    }
}
