package app.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torvarix.AutoOrientationLinearLayout;

/**
 * Lays the children side by side when the widths they ask for fit in the layout, else one under
 * the other. The widths are measured apart from the current orientation, so the choice is stable.
 */
public class OrientationUpdater implements Runnable {
    /**
     * Kept as a field because the orientation is worked out again each time this runs, from the
     * children present then.
     */
    private final AutoOrientationLinearLayout layout;

    public OrientationUpdater(AutoOrientationLinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int wanted = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            // A gone child takes no space in either orientation, so it adds nothing to the width
            // wanted.
            if (child.getVisibility() == View.GONE) continue;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
            // Each child is measured with no width limit, so it reports its natural width. The
            // width left by the current orientation does not affect it.
            child.measure(ViewGroup.getChildMeasureSpec(unspecified, 0, params.width), unspecified);
            wanted += child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
        }
        // A layout that has not been measured has width 0, so any visible child with width makes
        // it vertical.
        int room = layout.getMeasuredWidth() - layout.getPaddingLeft() - layout.getPaddingRight();
        // An exact fit stays horizontal: children of 120 and 128 with no margins fit a room of
        // 248.
        layout.setOrientation(wanted > room ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
    }
}
