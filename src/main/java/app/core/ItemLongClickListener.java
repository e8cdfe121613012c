package app.core;

import android.view.View;

import com.torvarix.LinksGalleryFragment;
import com.torvarix.MediaGallery;

/** Long press on a link: starts the selection with its message, or toggles it. */
public class ItemLongClickListener implements View.OnLongClickListener {
    private final LinksGalleryFragment.MessageViewHolder holder;

    public ItemLongClickListener(LinksGalleryFragment.MessageViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View view) {
        ((MediaGallery) view.getContext()).toggleSelection(holder.boundMessage);
        // Returning true consumes the press, so no ordinary click follows the long press.
        return true;
    }
}
