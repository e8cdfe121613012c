/*
 * Shows a text whole when it fits within ellipsizeLength characters. Otherwise it shows the first
 * ellipsizeLength characters, an ellipsis and a clickable read-more link. Tapping the link puts
 * the full text in place and then tells the expand listener. Only the length is read when the cut
 * is built: the link colour is read each time the link is drawn, and the listener is read on each
 * tap.
 */
package com.torvarix;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

/** A text cut after a number of characters, with a coloured "read more" that shows all of it. */
public class EllipsizedTextEmojiLabel extends TextEmojiLabel {
    /**
     * With MAX_VALUE, no text is cut until setEllipsizeLength is called.
     */
    private int ellipsizeLength = Integer.MAX_VALUE;
    private int readMoreColorRes;
    private View.OnClickListener expandListener;

    public EllipsizedTextEmojiLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEllipsizeLength(int length) {
        ellipsizeLength = length;
    }

    public void setReadMoreColor(int colorRes) {
        readMoreColorRes = colorRes;
    }

    public void setOnTextExpandClickListener(View.OnClickListener listener) {
        expandListener = listener;
    }

    public void setEllipsizedText(CharSequence text) {
        // For example, with length 100 a 100-character text shows whole, while a 101-character one
        // becomes characters 0 to 99, then "… ", then the link.
        if (text.length() <= ellipsizeLength) {
            setEmojiText(text);
            return;
        }
        SpannableStringBuilder cut = new SpannableStringBuilder(text, 0, ellipsizeLength).append("… ");
        // The span starts after the ellipsis, so only the read-more words are clickable and
        // coloured.
        int start = cut.length();
        cut.append(getContext().getString(R.string.read_more));
        cut.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                setEmojiText(text);
                if (expandListener != null) expandListener.onClick(view);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                // Reads readMoreColorRes on every draw, so setReadMoreColor must be called with a
                // real colour resource before the link is drawn.
                paint.setColor(ContextCompat.getColor(getContext(), readMoreColorRes));
            }
        }, start, cut.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod passes taps on to the ClickableSpan; without it the link would not
        // react.
        setMovementMethod(LinkMovementMethod.getInstance());
        setEmojiText(cut);
    }
}
