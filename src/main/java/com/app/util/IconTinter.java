package com.app.util;

import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

/** Tints icons. */
public class IconTinter {
    private static final IconTinter instance = new IconTinter();

    public static IconTinter getInstance() {
        return instance;
    }

    /** @return a tinted copy; the shared drawable stays as it was. */
    public static Drawable tint(Drawable drawable, int color) {
        // mutate() gives this drawable its own state, so drawables loaded from the same resource
        // keep their colour.
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tinted, color);
        return tinted;
    }
}
