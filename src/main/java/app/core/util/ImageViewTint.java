/*
 * Tints an image with one colour for all view states, using the compat helper so older versions
 * tint too.
 */
package app.core.util;

import android.content.res.ColorStateList;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

/** Tints an image. */
public final class ImageViewTint {
    private ImageViewTint() {
    }

    public static void setTint(ImageView view, int color) {
        ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(color));
    }
}
