/*
 * Runs a repeating fade over four child views of this layout. onFinishInflate builds one
 * AnimatorSet of alpha animations and starts it. Detaching strips the set's listeners and ends it;
 * reattaching restores the listener and starts it again.
 */
package com.torvarix;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.core.ArrowAnimationListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AnimatingArrowsLayout extends LinearLayout {
    public List<View> arrows;
    public final AnimatorSet animatorSet;

    public AnimatingArrowsLayout(final Context context, final AttributeSet set) {
        super(context, set);
        this.animatorSet = new AnimatorSet();
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A detach removed the restart listener; it is added again so the arrows loop once more.
        if (this.animatorSet.getListeners() == null) {
            this.animatorSet.addListener(new ArrowAnimationListener(this));
        }
        this.animatorSet.start();
    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Listeners are removed before end() so ending the set does not fire the listener's end
        // callback.
        this.animatorSet.removeAllListeners();
        this.animatorSet.end();
    }

    public void onFinishInflate() {
        super.onFinishInflate();
        // The first four children are taken in reverse, so child 3 starts first. Each fades 0 to
        // 0.6 to 0 over 750 ms, staggered by 100 ms, so child 0 starts 300 ms in.
        this.arrows = Arrays.asList(this.getChildAt(3), this.getChildAt(2), this.getChildAt(1), this.getChildAt(0));
        final List<Animator> list = new ArrayList<>(4);
        for (int i = 0; i < 4; ++i) {
            final ObjectAnimator animator = ObjectAnimator.ofFloat(this.arrows.get(i), "alpha", 0.0f, 0.6f, 0.0f);
            animator.setDuration(750L);
            animator.setStartDelay(i * 100);
            list.add(animator);
        }
        this.animatorSet.playTogether(list);
        this.animatorSet.addListener((Animator.AnimatorListener)new ArrowAnimationListener(this));
        this.animatorSet.start();
    }
}
