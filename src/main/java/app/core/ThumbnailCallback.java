package app.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.core.message.MessageRow;

import com.torvarix.LinksGalleryFragment;
import com.torvarix.R;

/** Shows a link row's loaded preview image, or the link icon when it has none; a row bound to another message meanwhile stays as it is. */
public class ThumbnailCallback {
    private final LinksGalleryFragment.MessageViewHolder holder;
    private final MessageRow message;

    public ThumbnailCallback(LinksGalleryFragment.MessageViewHolder holder) {
        this.holder = holder;
        // This is the message bound when the load began; a recycled holder may be bound to another
        // one by the time the result arrives.
        this.message = holder.boundMessage;
    }

    public void onThumbnailLoaded(Bitmap bitmap) {
        // This is a reference check. A result for an earlier binding is dropped rather than shown
        // on another message's row.
        if (holder.boundMessage != message) {
            return;
        }
        ImageView thumb = holder.thumb;
        if (bitmap != null) {
            thumb.setImageBitmap(bitmap);
            // A value of 0 is transparent, which clears the backdrop that the no-image case sets.
            thumb.setBackgroundColor(0);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            thumb.setImageResource(R.drawable.ic_link);
            // An opaque backdrop behind the centred link icon.
            thumb.setBackgroundColor(0xFFCFD8DC);
            thumb.setScaleType(ImageView.ScaleType.CENTER);
        }
    }
}
