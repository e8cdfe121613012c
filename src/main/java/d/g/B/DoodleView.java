package d.g.B;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import d.g.B.b.Doodle;

/** Draws a doodle over the media, its bounds fitted into the view as the media is. */
public class DoodleView extends View {
    /** The media's frame and the part of it shown, in the doodle's units. */
    public final RectF bitmapRect = new RectF();
    public final RectF cropRect = new RectF();
    private Doodle doodle;

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmapRect(RectF rect) {
        // Copied into the field, so later changes to the caller's rect do not show here.
        bitmapRect.set(rect);
    }

    public void setCropRect(RectF rect) {
        cropRect.set(rect);
    }

    public void setDoodle(Doodle doodle) {
        this.doodle = doodle;
        invalidate();
    }

    /** A doodle of strokes has nothing that moves. */
    public void pauseAnimations() {
    }

    public void resumeAnimations() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (doodle != null) {
            Matrix matrix = new Matrix();
            // CENTER keeps the doodle's aspect ratio. For example, bounds of 100x50 in a 400x400
            // view scale by 4 to 400x200, placed 100 px from the top.
            matrix.setRectToRect(doodle.bounds, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            // save/restore keeps the matrix from reaching later drawing on this canvas.
            canvas.save();
            canvas.concat(matrix);
            doodle.draw(canvas);
            canvas.restore();
        }
    }
}
