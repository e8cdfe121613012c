package com.torvarix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** A round picture: the image is cut to the circle that fits the view. */
public class ThumbnailButton extends AppCompatImageView {
    private final Path circle = new Path();

    public ThumbnailButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on every draw, so the circle follows size changes: 100 by 60 gives centre (50,
        // 30) and radius 30.
        circle.reset();
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // The clip must come before super.onDraw, which draws the image.
        canvas.clipPath(circle);
        super.onDraw(canvas);
    }
}
