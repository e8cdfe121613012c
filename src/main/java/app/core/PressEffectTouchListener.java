package app.core;

import android.view.MotionEvent;
import android.view.View;

/** Dims a button while it is pressed; the click still goes through. */
public class PressEffectTouchListener implements View.OnTouchListener {
    private final float dim;

    /** The four amounts dim the pressed button by their mean. */
    public PressEffectTouchListener(float a, float b, float c, float d) {
        // For example, 0.2, 0.3, 0.4 and 0.5 give a dim of 0.35, so the pressed alpha is 0.65.
        this.dim = (a + b + c + d) / 4;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // A move keeps the current alpha. Up, cancel and every other action restore full opacity.
        v.setAlpha(action == MotionEvent.ACTION_DOWN ? 1 - dim : action == MotionEvent.ACTION_MOVE ? v.getAlpha() : 1);
        // Returning false lets the view's own handling run, so the click still fires.
        return false;
    }
}
