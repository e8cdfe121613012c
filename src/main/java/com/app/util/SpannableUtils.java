package com.app.util;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ImageSpan;

/** Spans in texts. */
public final class SpannableUtils {
    private SpannableUtils() {
    }

    /** @return the text, its spans kept, after the icon sized to the paint's text. */
    public static CharSequence insertIcon(CharSequence text, Drawable icon, TextPaint paint) {
        // The size is the text size cut down to whole pixels.
        int size = (int) paint.getTextSize();
        // An ImageSpan draws its drawable at its bounds, so without them the icon takes no space.
        icon.setBounds(0, 0, size, size);
        // The first space is replaced by the icon and the second keeps a gap before the text.
        SpannableStringBuilder builder = new SpannableStringBuilder("  ").append(text);
        builder.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
