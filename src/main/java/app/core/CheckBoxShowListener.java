/*
 * Animator listener that makes a storage row's check box visible as its grow-in animation begins.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.torvarix.StorageUsageDetailActivity;

/** A storage row's check box growing in: shown from the start. */
public class CheckBoxShowListener extends AnimatorListenerAdapter {
    private final StorageUsageDetailActivity.StorageRow row;

    public CheckBoxShowListener(StorageUsageDetailActivity.StorageRow row) {
        this.row = row;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // This is done at the start rather than the end, since a box still invisible would hide
        // the whole grow-in.
        row.checkBox.setVisibility(View.VISIBLE);
    }
}
