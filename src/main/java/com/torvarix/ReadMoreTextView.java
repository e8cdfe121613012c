package com.torvarix;

import android.content.Context;
import android.util.AttributeSet;

/** A text view for long texts that may hold emoji. */
public class ReadMoreTextView extends TextEmojiLabel {
    /**
     * Adds nothing to TextEmojiLabel; it behaves exactly the same.
     */
    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
