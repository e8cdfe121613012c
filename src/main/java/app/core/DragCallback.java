package app.core;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.torvarix.VerticalSwipeDismissBehavior;

/**
 * The drag rules of VerticalSwipeDismissBehavior: the child moves up or down with the finger; let
 * go, it flies off and is dismissed when the behavior says so, else it settles back where it began.
 */
public class DragCallback extends ViewDragHelper.Callback {
    private final VerticalSwipeDismissBehavior<?> behavior;
    private int startTop;

    public DragCallback(VerticalSwipeDismissBehavior<?> behavior) {
        this.behavior = behavior;
    }

    @Override
    public boolean tryCaptureView(View child, int pointerId) {
        // only the behavior's own child, and not while the touch belongs to the scrolling target
        return behavior.dismissible && !behavior.trackingPointer
                && ((CoordinatorLayout.LayoutParams) child.getLayoutParams()).getBehavior() == behavior;
    }

    @Override
    public void onViewCaptured(View child, int pointerId) {
        // Drag fraction and settle targets are measured from this start.
        startTop = child.getTop();
    }

    @Override
    public int clampViewPositionVertical(View child, int top, int dy) {
        // No vertical clamp: the child follows the finger either way.
        return top;
    }

    @Override
    public int clampViewPositionHorizontal(View child, int left, int dx) {
        // The left edge stays put, so the drag is vertical only.
        return child.getLeft();
    }

    @Override
    public int getViewVerticalDragRange(View child) {
        return child.getHeight();
    }

    @Override
    public void onViewPositionChanged(View child, int left, int top, int dx, int dy) {
        // Fraction of the height moved, capped at 1: 150 px on a 300 px child gives 0.5.
        behavior.listener.onDrag(child, Math.min(1, 1.0F * Math.abs(top - startTop) / child.getHeight()));
    }

    @Override
    public void onViewDragStateChanged(int state) {
        behavior.listener.onDragStateChanged(state);
    }

    @Override
    public void onViewReleased(View child, float xvel, float yvel) {
        boolean dismiss = behavior.shouldDismiss(child, yvel, startTop);
        // When dismissed, it flies a full height off the way it moved, and down from exactly
        // startTop: start 100, height 300, top 60 gives -200.
        int top = !dismiss ? startTop : child.getTop() < startTop ? startTop - child.getHeight() : startTop + child.getHeight();
        // False means it is already there: no animation runs, so a dismissal is reported at once.
        if (behavior.viewDragHelper.settleCapturedViewAt(child.getLeft(), top)) {
            ViewCompat.postOnAnimation(child, behavior.new SettleRunnable(child, dismiss));
        } else if (dismiss) {
            behavior.listener.onDismiss(child);
        }
    }
}
