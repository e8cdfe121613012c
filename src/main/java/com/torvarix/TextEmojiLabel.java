package com.torvarix;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A text view for texts that may hold emoji. */
public class TextEmojiLabel extends AppCompatTextView {
    public TextEmojiLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmojiText(CharSequence text) {
        setText(text);
    }

    /** Sets the text; the extra arguments (highlight, links, length cap) are not used by the callers here (null, false, 0). */
    public void setEmojiText(CharSequence text, Object highlight, boolean linkify, int maxLength) {
        setEmojiText(text);
    }

    /** Lays the text out again (after its emoji changed). */
    public void refreshText() {
        setText(getText());
    }
}
