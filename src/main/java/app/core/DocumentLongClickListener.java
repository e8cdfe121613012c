package app.core;

import android.view.View;

import com.torvarix.DocumentsGalleryFragment;
import com.torvarix.MediaGallery;

/** Long press on a document: starts the selection with it, or toggles it. */
public class DocumentLongClickListener implements View.OnLongClickListener {
    private final DocumentsGalleryFragment.DocumentViewHolder holder;

    public DocumentLongClickListener(DocumentsGalleryFragment.DocumentViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View view) {
        ((MediaGallery) view.getContext()).toggleSelection(holder.message);
        // True consumes the long press, so no click follows it.
        return true;
    }
}
