package com.torvarix.gallerypicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.appcompat.widget.AppCompatImageView;

import app.core.media.MediaItem;
import app.core.media.MediaItemView;
import app.core.util.MediaFileUtils;

/** The media picker's pieces that the camera gallery shows; the picker screen itself is not in this build. */
public final class MediaPickerFragment {
    /**
     * Holds nested types only and has no instances.
     */
    private MediaPickerFragment() {
    }

    /** A square thumbnail of a picture or of a video's first frame, tinted while selected. */
    public static class ThumbnailView extends AppCompatImageView implements MediaItemView {
        private MediaItem item;

        public ThumbnailView(Context context) {
            super(context);
            setScaleType(ScaleType.CENTER_CROP);
        }

        @Override
        public void bind(MediaItem item, boolean selected) {
            this.item = item;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at 1/8 of the width and the height. For example, 4000x3000 becomes 500x375,
            // a 64th of the pixels.
            options.inSampleSize = 8;
            Bitmap bitmap = BitmapFactory.decodeFile(item.getFilePath(), options);
            // A video does not decode as a bitmap (null), so its thumbnail is taken instead.
            setImageBitmap(bitmap != null ? bitmap : MediaFileUtils.getVideoThumbnail(item.getFilePath()));
            setSelected(selected);
            // Alpha 128 of 255 is about half opacity. TRANSPARENT clears the tint when a recycled
            // view is bound to an unselected item.
            setColorFilter(selected ? Color.argb(128, 0, 137, 123) : Color.TRANSPARENT);
        }

        @Override
        public MediaItem getMediaItem() {
            return item;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width is given as both sides, so the cell is square at the grid's column width.
            int side = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
            super.onMeasure(side, side);
        }
    }
}
