package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.torvarix.AnimatingArrowsLayout;

/** Restarts the arrows' pulse each time it ends, so they pulse for as long as the listener stays. */
public class ArrowAnimationListener extends AnimatorListenerAdapter {
    private final AnimatingArrowsLayout layout;

    public ArrowAnimationListener(AnimatingArrowsLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Starts the layout's set anew each time an animation this listens to ends, so no repeat
        // count is needed.
        layout.animatorSet.start();
    }
}
