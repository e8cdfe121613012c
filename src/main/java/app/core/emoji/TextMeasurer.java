package app.core.emoji;

import android.content.Context;
import android.graphics.Paint;

/** Fits a text's emoji to the paint's size. */
public final class TextMeasurer {
    private TextMeasurer() {
    }

    /** Android's own emoji font draws each emoji at the text's size, so the text goes back as it is. */
    public static CharSequence applyEmoji(CharSequence text, Context context, Paint paint, EmojiCache cache) {
        return text;
    }
}
