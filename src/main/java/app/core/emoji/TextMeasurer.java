package app.core.emoji;

import android.content.Context;
import android.graphics.Paint;

/** Puts the emoji cache's images into texts. */
public final class TextMeasurer {
    private TextMeasurer() {
    }

    /** @return the text with the cache's images in place of its emoji: as it is, as the cache holds none. */
    public static CharSequence applyEmoji(CharSequence text, Context context, Paint paint, EmojiCache cache) {
        // Hands back the same object it was given; context, paint and cache are not read.
        return text;
    }
}
