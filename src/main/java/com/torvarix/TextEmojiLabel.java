package com.torvarix;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.ViewCompat;

import app.core.DefaultLinkHandler;
import app.core.LinkAccessibilityHelper;

/** A text view for texts that may hold emoji. */
public class TextEmojiLabel extends AppCompatTextView {
    public TextEmojiLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The other text setters of this class end in this method.
     */
    public void setEmojiText(CharSequence text) {
        setText(text);
    }

    private LinkAccessibilityHelper accessibilityHelper;

    public boolean hasAccessibilityHelper() {
        return accessibilityHelper != null;
    }

    /** Lets accessibility services reach the text's links; null removes the helper. */
    public void setAccessibilityHelper(LinkAccessibilityHelper helper) {
        accessibilityHelper = helper;
        // The same object becomes the view's accessibility delegate; passing null clears both.
        ViewCompat.setAccessibilityDelegate(this, helper);
    }

    /** Makes the text's links clickable. */
    public void setLinkHandler(DefaultLinkHandler handler) {
        setMovementMethod(handler);
    }

    /** Sets the text; the extra arguments (highlight, links, length cap) are not used by the callers here (null, false, 0). */
    public void setEmojiText(CharSequence text, Object highlight, boolean linkify, int maxLength) {
        setEmojiText(text);
    }

    /** Lays the text out again (after its emoji changed). */
    public void refreshText() {
        // Setting the same text again forces a new layout and redraw.
        setText(getText());
    }
}
