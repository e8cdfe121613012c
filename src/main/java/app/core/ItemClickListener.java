package app.core;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.torvarix.LinksGalleryFragment;
import com.torvarix.MediaGallery;

/** Tap on a link: in selection mode it toggles its message; else the link opens in a browser. */
public class ItemClickListener implements View.OnClickListener {
    private final LinksGalleryFragment.MessageViewHolder holder;

    public ItemClickListener(LinksGalleryFragment.MessageViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // The view's context must be the MediaGallery activity, or the cast fails.
        MediaGallery gallery = (MediaGallery) view.getContext();
        if (gallery.isInSelectionMode()) {
            gallery.toggleSelection(holder.boundMessage);
        } else if (holder.boundLink != null) {
            Uri uri = Uri.parse(holder.boundLink);
            gallery.startActivity(new Intent(Intent.ACTION_VIEW, uri.getScheme() != null ? uri : Uri.parse("http://" + holder.boundLink)));
        }
    }
}
