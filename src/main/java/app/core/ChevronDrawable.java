/*
 * Drawable wrapper that draws its inner drawable as it is, or mirrors it horizontally about its
 * bounds' center when its layout direction is right-to-left.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.appcompat.graphics.drawable.DrawableWrapper;
import androidx.core.graphics.drawable.DrawableCompat;

/** Wraps a drawable that points one way, and mirrors it in a right-to-left layout. */
public class ChevronDrawable extends DrawableWrapper {
    public ChevronDrawable(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas) {
        if (DrawableCompat.getLayoutDirection(this) == android.view.View.LAYOUT_DIRECTION_RTL) {
            canvas.save();
            // Flipping x about the bounds' center keeps the image in place, and restore undoes the
            // flip for later draws on the canvas.
            canvas.scale(-1, 1, getBounds().exactCenterX(), getBounds().exactCenterY());
            super.draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas);
        }
    }
}
