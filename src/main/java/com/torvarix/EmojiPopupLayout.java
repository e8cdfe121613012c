package com.torvarix;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The root of a screen with an emoji popup: the popup takes the keyboard's place at its bottom and the root leaves room for it. */
public class EmojiPopupLayout extends LinearLayout {
    public EmojiPopupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Keeps the content above the popup's height (0 when it is closed). */
    public void setPopupHeight(int height) {
        // Only the bottom padding changes; the other sides keep what the layout set.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), height);
    }
}
