package com.torvarix;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/** The check mark of a picker row; the row takes the taps. */
public class SelectionCheckView extends AppCompatCheckBox {
    public SelectionCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With animate false the check mark jumps straight to its new state and skips the drawable's
     * transition.
     */
    public void setChecked(boolean checked, boolean animate) {
        setChecked(checked);
        if (!animate) {
            jumpDrawablesToCurrentState();
        }
    }
}
