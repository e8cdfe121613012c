/*
 * Opens the composer's current link preview URL when the preview thumbnail is tapped.
 */
package app.core;

import android.view.View;

import com.torvarix.TextStatusComposerActivity;
import com.torvarix.youbasha.task.utils;

/** The preview's thumbnail opens the linked page. */
public class LinkPreviewThumbListener implements View.OnClickListener {
    private final TextStatusComposerActivity activity;
    private final View thumb;

    public LinkPreviewThumbListener(TextStatusComposerActivity activity, View thumb) {
        this.activity = activity;
        this.thumb = thumb;
    }

    @Override
    public void onClick(View view) {
        // The preview can be cleared before the tap, e.g. by the preview's cancel control, and
        // then the tap does nothing.
        if (activity.linkPreview != null) {
            utils.openLink(thumb.getContext(), activity.linkPreview.url);
        }
    }
}
