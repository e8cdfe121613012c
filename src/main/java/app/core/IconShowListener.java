/*
 * Makes a storage row's icon visible as soon as its grow-in animation starts, so the icon is on
 * screen for the whole animation rather than appearing at its end.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.torvarix.StorageUsageDetailActivity;

/** A storage row's icon growing in: shown from the start. */
public class IconShowListener extends AnimatorListenerAdapter {
    private final StorageUsageDetailActivity.StorageRow row;

    public IconShowListener(StorageUsageDetailActivity.StorageRow row) {
        this.row = row;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        row.iconView.setVisibility(View.VISIBLE);
    }
}
