/*
 * Draws a row of segments, one per status, each a dim track with a bright fill: segments before
 * position are full, the one at position is filled by the provider's fraction, and later ones stay
 * empty. Segment widths come from the segments weights when that list's size equals count;
 * otherwise every segment gets the same weight. Each setter redraws the bar.
 */
package com.torvarix.status.playback.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** The status progress: one segment per status, those before the current one full, the current one as far as it played. */
public class StatusPlaybackProgressBar extends View {
    /** The current segment's share played, 0 to 1. */
    public interface ProgressProvider {
        float getProgress();
    }

    /** The segments' relative lengths; empty: all the same. */
    public final List<Float> segments = new ArrayList<>();
    public int count;
    public int position;
    private ProgressProvider progressProvider;
    private final Paint paint = new Paint();

    public StatusPlaybackProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public void setPosition(int position) {
        this.position = position;
        invalidate();
    }

    public void setProgressProvider(ProgressProvider provider) {
        this.progressProvider = provider;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = 0;
        for (int i = 0; i < count; i++) {
            // The weights are used only when the list size matches count exactly; any other size
            // falls back to a weight of 1 for every segment.
            total += segments.size() == count ? segments.get(i) : 1;
        }
        float gap = 4;
        // Four pixels separate neighbouring segments: with width 304 and count 3, the segments
        // share 296, so equal weights give about 98.7 each.
        float width = getWidth() - gap * (count - 1);
        float left = 0;
        for (int i = 0; i < count; i++) {
            float length = width * (segments.size() == count ? segments.get(i) : 1) / total;
            // With no provider set, the current segment draws as empty.
            float played = i < position ? 1 : i > position || progressProvider == null ? 0 : progressProvider.getProgress();
            paint.setColor(0x66FFFFFF);
            canvas.drawRect(left, 0, left + length, getHeight(), paint);
            paint.setColor(0xFFFFFFFF);
            canvas.drawRect(left, 0, left + length * played, getHeight(), paint);
            left += length + gap;
        }
    }
}
