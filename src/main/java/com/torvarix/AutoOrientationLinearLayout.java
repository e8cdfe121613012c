/*
 * After every measure pass, posts an OrientationUpdater for this layout, so it runs on the UI
 * thread after the current pass instead of inside it.
 */
package com.torvarix;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.core.OrientationUpdater;

public final class AutoOrientationLinearLayout extends LinearLayout
{
    public AutoOrientationLinearLayout(final Context context, final AttributeSet set) {
        super(context, set);
    }
    
    public void onMeasure(final int n, final int n2) {
        super.onMeasure(n, n2);
        this.post((Runnable)new OrientationUpdater(this));
    }
}
