/*
 * Shows one profile field as an optional icon, a main text and a secondary text, configured from
 * XML attributes for icon, ellipsizing and single-line mode. The constructor reads those
 * attributes first, then inflates the layout and applies them to both text views. Text setters run
 * input through emoji formatting, measured with the main text's paint, and hand it to the label's
 * own ellipsizing; empty input hides only the sub text, or the whole field for the main text.
 */
package com.torvarix;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.emoji.EmojiCache;
import app.core.emoji.TextMeasurer;
import app.common.ui.FieldView;

public class BusinessProfileFieldView extends LinearLayout
implements FieldView {
    public ImageView icon;
    public TextView textView;
    public TextView subTextView;
    public final EmojiCache fieldFormatter = EmojiCache.getInstance();
    public Drawable iconDrawable;
    public int ellipsizeMode;
    public boolean singleLine;

    public BusinessProfileFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without attrs the defaults apply: no icon, no ellipsizing and multi-line text.
        if (attrs != null) {
            TypedArray typedArray = this.getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.BusinessProfileFieldView, 0, 0);
            try {
                this.iconDrawable = typedArray.getDrawable(R.styleable.BusinessProfileFieldView_android_src);
                this.ellipsizeMode = typedArray.getInteger(R.styleable.BusinessProfileFieldView_android_ellipsize, 0);
                this.singleLine = typedArray.getBoolean(R.styleable.BusinessProfileFieldView_android_singleLine, false);
            }
            finally {
                // Recycling in finally returns the TypedArray even when reading an attribute
                // throws.
                typedArray.recycle();
            }
        }
        View mView = LayoutInflater.from(this.getContext()).inflate(this.getLayoutRes(), this, true);
        this.icon = (ImageView)mView.findViewById(R.id.field_icon);
        // The icon is shown only when a drawable was given; otherwise the layout's own visibility
        // for it stays.
        if (this.iconDrawable != null) {
            this.icon.setVisibility(View.VISIBLE);
            this.icon.setImageDrawable(this.iconDrawable);
        }
        this.textView = (TextView)mView.findViewById(R.id.field_textview);
        this.subTextView = (TextView)mView.findViewById(R.id.sub_field_textview);
        this.textView.setSingleLine(this.singleLine);
        this.subTextView.setSingleLine(this.singleLine);
        // Maps the ellipsize attribute value to a truncation mode; other values disable it.
        TextUtils.TruncateAt ellipsizeAt = null;
        // Values follow the android:ellipsize enum: 1 start, 2 middle, 3 end, 4 marquee, with 0
        // meaning none and being the default; for example ellipsize="end" arrives as 3 and yields
        // TruncateAt.END. The result is applied to both text views.
        switch (this.ellipsizeMode) {
            case 4: {
                ellipsizeAt = TextUtils.TruncateAt.MARQUEE;
                break;
            }
            case 3: {
                ellipsizeAt = TextUtils.TruncateAt.END;
                break;
            }
            case 2: {
                ellipsizeAt = TextUtils.TruncateAt.MIDDLE;
                break;
            }
            case 1: {
                ellipsizeAt = TextUtils.TruncateAt.START;
            }
        }
        this.textView.setEllipsize(ellipsizeAt);
        this.subTextView.setEllipsize(ellipsizeAt);
        ((EllipsizedTextEmojiLabel)this.textView).setEllipsizeLength(180);
        ((EllipsizedTextEmojiLabel)this.textView).setReadMoreColor(R.color.accent);
        ((EllipsizedTextEmojiLabel)this.subTextView).setEllipsizeLength(180);
        ((EllipsizedTextEmojiLabel)this.subTextView).setReadMoreColor(R.color.accent);
    }

    public int getLayoutRes() {
        return R.layout.business_profile_field_layout;
    }

    public TextView getSubTextView() {
        return this.subTextView;
    }

    public String getText() {
        return this.textView != null ? this.textView.getText().toString() : null;
    }

    public TextView getTextView() {
        return this.textView;
    }

    /**
     * Overrides any icon from XML and forces it visible; iconId must name a drawable resource.
     */
    public void setIcon(int iconId) {
        this.icon.setVisibility(View.VISIBLE);
        this.icon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this.getContext(), iconId));
    }

    public void setInputType(int type) {
        if (this.textView != null) {
            this.textView.setInputType(type);
        }
    }

    public void setSubText(CharSequence text) {
        // Null or empty text clears and hides only the sub text, so the main text and icon stay
        // shown; the formatted text uses the main text view's paint, not the sub text's.
        if (TextUtils.isEmpty(text)) {
            this.subTextView.setText("");
            this.subTextView.setVisibility(View.GONE);
        } else {
            ((EllipsizedTextEmojiLabel)this.subTextView).setEllipsizedText(TextMeasurer.applyEmoji(text, this.getContext(), this.textView.getPaint(), this.fieldFormatter));
            this.subTextView.setVisibility(View.VISIBLE);
        }
    }

    public void setTextColor(int aColor) {
        this.textView.setTextColor(aColor);
    }

    public void setTextWithClickListener(CharSequence charSequence, View.OnClickListener onClickListener) {
        // Null or empty text hides this whole field rather than only the text view, and the field
        // shows again only when a later call passes non-empty text.
        if (TextUtils.isEmpty(charSequence)) {
            this.textView.setText("");
            this.setVisibility(View.GONE);
        } else {
            ((EllipsizedTextEmojiLabel)this.textView).setOnTextExpandClickListener(onClickListener);
            ((EllipsizedTextEmojiLabel)this.textView).setEllipsizedText(TextMeasurer.applyEmoji(charSequence, this.getContext(), this.textView.getPaint(), this.fieldFormatter));
            this.setVisibility(View.VISIBLE);
        }
    }
}
