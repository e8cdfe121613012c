package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.torvarix.StorageUsageDetailActivity;

/** A storage row's icon shrinking away: the check box grows in as it goes, and it hides at the end. */
public class IconHideListener extends AnimatorListenerAdapter {
    private final StorageUsageDetailActivity.StorageRow row;
    private final ViewPropertyAnimator next;

    public IconHideListener(StorageUsageDetailActivity.StorageRow row, ViewPropertyAnimator next) {
        this.row = row;
        this.next = next;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // The check box's grow animation starts together with the shrink, not after it.
        next.start();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // INVISIBLE, not GONE, keeps the icon's space, so the row's layout does not shift.
        row.iconView.setVisibility(View.INVISIBLE);
    }
}
