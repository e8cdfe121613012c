/*
 * Lets a CoordinatorLayout child be dragged vertically and dismissed. Nested pre-scrolls from the
 * nested-scrolling view found inside the child at layout move the child once that view cannot
 * scroll further in the drag direction, set dismissPending and report drag progress to the
 * listener. When that nested scroll stops, velocity from the touch events seen in
 * onInterceptTouchEvent and onTouchEvent, plus the drag distance, decide between onDismiss and
 * sliding the child back to top 0 through ViewDragHelper and SettleRunnable. onLayoutChild has to
 * run before onNestedPreScroll, because it sets targetView.
 */
package com.torvarix;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import app.core.DragCallback;

import java.lang.ref.WeakReference;

public class VerticalSwipeDismissBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    /**
     * Fraction of the child's height it must move to dismiss; at 0.2 a 1000px child needs 200px.
     */
    public float dragDismissThreshold;
    /**
     * Upper bound, in pixels per second, applied when the tracker computes velocity.
     */
    public float maxFlingVelocity;
    public Listener listener;
    public boolean dismissible;
    /**
     * Set once a nested pre-scroll has moved the child; cleared at nested scroll start and stop,
     * and makes onLayoutChild keep the offset.
     */
    public boolean dismissPending;
    /**
     * Whether the current gesture began inside the child; only then may ViewDragHelper intercept.
     */
    public boolean touchDown;
    public boolean trackingPointer;
    public boolean sensitivityEnabled;
    /**
     * Read only when sensitivityEnabled is true and the drag helper is first created.
     */
    public float sensitivity;
    public final ViewDragHelper.Callback dragCallback;
    public ViewDragHelper viewDragHelper;
    public VelocityTracker velocityTracker;
    /**
     * -1 means no pointer is being tracked.
     */
    public int activePointerId;
    /**
     * The first nested-scrolling view inside the child, refreshed on every layout.
     */
    public WeakReference<View> targetView;

    public VerticalSwipeDismissBehavior(Context context) {
        this.sensitivity = 0.0F;
        this.dragDismissThreshold = 0.2F;
        this.dismissible = true;
        this.dragCallback = new DragCallback(this);
        this.maxFlingVelocity = (float) ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int axes, int type) {
        this.dismissPending = false;
        // Bit 2 is the vertical scroll axis, so only vertical nested scrolls are accepted.
        return (axes & 2) != 0;
    }

    @SuppressWarnings({"WeakerAccess", "RedundantSuppression"})
    public final View findTargetView(View v) {
        if (ViewCompat.isNestedScrollingEnabled(v)) {
            return v;
        } else {
            if (v instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) v;
                int numChildren = viewGroup.getChildCount();
                for (int i = 0; i < numChildren; i++) {
                    View targetView = findTargetView(viewGroup.getChildAt(i));
                    if (targetView != null) return targetView;
                }
            }
            return null;
        }
    }

    @SuppressWarnings({"FieldCanBeLocal", "deprecation", "RedundantSuppression"})
    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed, int type) {
        int viewT;
        View targetView = this.targetView.get();
        if (target != targetView) return;
        viewT = child.getTop();
        if (dy > 0) {
            // user is dragging up
            if (!targetView.canScrollVertically(1)) {
                // The target is at its end, so the whole dy moves the child; dy 30 from top 0
                // gives top -30.
                consumed[1] = dy;
                ViewCompat.offsetTopAndBottom(child, -dy);
                this.dismissPending = true;
            } else if (viewT > 0) {
                // The child is shifted down and the target can scroll, so only enough is consumed
                // to return to 0; top 50 and dy 80 consume 50 and leave 30 for the target.
                int scroll = Math.min(dy, viewT);
                consumed[1] = scroll;
                ViewCompat.offsetTopAndBottom(child, -scroll);
            }
        } else if (dy < 0) {
            // user is dragging down
            if (!targetView.canScrollVertically(-1)) {
                consumed[1] = dy;
                ViewCompat.offsetTopAndBottom(child, -dy);
                this.dismissPending = true;
            } else if (viewT < 0) {
                // Mirror case: top -40 and dy -100 give max -40, moving the child down 40 to top
                // 0.
                int scroll = Math.max(dy, viewT);
                consumed[1] = scroll;
                ViewCompat.offsetTopAndBottom(child, -scroll);
            }
        }
        // Progress is |top| / height capped at 1; top -300 on a 1000px child reports 0.3.
        if (dismissPending)
            this.listener.onDrag(child, Math.min(1, 1.0F * Math.abs(child.getTop()) / child.getHeight()));
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public final boolean shouldDismiss(View child, float yvel, int startTop) {
        // Speed above twice the height per second dismisses at any distance; for an 800px child
        // that is over 1600 px/s.
        if (Math.abs(yvel) > child.getHeight() << 1) {
            return true;
        }
        int top = child.getTop() - startTop;
        int minDistance = Math.round(child.getHeight() * this.dragDismissThreshold);
        // Dismiss when the distance from startTop reaches round(height × threshold); 800 × 0.2 =
        // 160, so 160px dismisses and 159px does not.
        return !(Math.abs(top) < minDistance);
    }

    @SuppressWarnings({"RedundantSuppression", "FieldCanBeLocal"})
    @Override
    public boolean onLayoutChild(CoordinatorLayout coordinatorLayout, V v, int layoutDirection) {
        // The parent's layout resets the child's position, so the old top is saved and reapplied
        // while a drag is pending.
        int top = v.getTop();
        coordinatorLayout.onLayoutChild(v, layoutDirection);
        if (this.dismissPending) ViewCompat.offsetTopAndBottom(v, top - v.getTop());
        this.targetView = new WeakReference<>(findTargetView(v));
        return true;
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target, int type) {
        WeakReference<View> ref = this.targetView;
        // Ignores stops from other views, and any before the first layout.
        if (ref == null || target != ref.get()) return;
        if (this.dismissPending) {
            // Units of 1000 give pixels per second.
            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
            float yVelocity = velocityTracker.getYVelocity(this.activePointerId);
            // Distance is measured from top 0, the child's rest position; if no dismiss,
            // smoothSlideViewTo returns true when motion is needed and SettleRunnable then drives
            // it frame by frame.
            boolean dismiss = shouldDismiss(child, yVelocity, 0);
            if (dismiss) listener.onDismiss(child);
            else if (viewDragHelper.smoothSlideViewTo(child, child.getLeft(), 0))
                ViewCompat.postOnAnimation(child, new SettleRunnable(child, false));
        }
        this.dismissPending = false;
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY) {
        this.targetView.get();
        // Returning false leaves the fling to the target.
        return false;
    }

    @SuppressWarnings("UnusedReturnValue")
    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout coordinatorLayout, V child, MotionEvent event) {
        int action = event.getActionMasked();
        // A new gesture gets a fresh tracker, so velocity reflects only this gesture.
        if (action == MotionEvent.ACTION_DOWN) {
            this.activePointerId = -1;
            if (this.velocityTracker != null) {
                this.velocityTracker.recycle();
                this.velocityTracker = null;
            }
        }
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        this.velocityTracker.addMovement(event);
        // the state from before this event decides for up and cancel events
        boolean touchDown = this.touchDown;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The gesture counts only if it starts inside the child.
                touchDown = coordinatorLayout.isPointInChildBounds(child, (int) event.getX(), (int) event.getY());
                this.touchDown = touchDown;
                View targetView = this.targetView != null ? this.targetView.get() : null;
                // The pointer is tracked only when the press lands on the nested-scrolling view;
                // its id is used for velocity later.
                if (targetView != null && coordinatorLayout.isPointInChildBounds(targetView, (int) event.getX(), (int) event.getY())) {
                    this.activePointerId = event.getPointerId(event.getActionIndex());
                    this.trackingPointer = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.trackingPointer = false;
                this.touchDown = false;
                this.activePointerId = -1;
        }
        if (touchDown) {
            // The helper is created once, on the first press inside the child; sensitivity changes
            // after that have no effect.
            if (this.viewDragHelper == null) {
                this.viewDragHelper = this.sensitivityEnabled ? ViewDragHelper.create(coordinatorLayout, this.sensitivity, this.dragCallback) : ViewDragHelper.create(coordinatorLayout, this.dragCallback);
            }
            //noinspection UnnecessaryLocalVariable
            boolean interceptEvent = this.viewDragHelper.shouldInterceptTouchEvent(event);
            return interceptEvent;
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout coordinatorLayout, V child, MotionEvent event) {
        boolean dismissAffinityReducer;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.activePointerId = -1;
            if (this.velocityTracker != null) {
                this.velocityTracker.recycle();
                this.velocityTracker = null;
            }
        }
        if (this.velocityTracker == null) this.velocityTracker = VelocityTracker.obtain();
        this.velocityTracker.addMovement(event);
        // Events are consumed only after the helper exists, which requires an earlier press inside
        // the child.
        if (this.viewDragHelper != null) {
            dismissAffinityReducer = true;
            this.viewDragHelper.processTouchEvent(event);
        } else dismissAffinityReducer = false;
        return dismissAffinityReducer;
    }

    /**
     * Callbacks through which the behavior reports dismissal and drag progress.
     */
    public interface Listener {
        void onDismiss(View view);
        void onDragStateChanged(int state);
        void onDrag(View child, float distanceRatio);
    }

    @SuppressWarnings("WeakerAccess")
    public class SettleRunnable implements Runnable {
        public final View view;
        public final boolean dismiss;

        public SettleRunnable(View view, boolean dismiss) {
            this.view = view;
            this.dismiss = dismiss;
        }

        @Override
        public void run() {
            // continueSettling(true) advances one step and returns true while motion remains, so
            // the runnable re-posts itself.
            if (VerticalSwipeDismissBehavior.this.viewDragHelper != null && VerticalSwipeDismissBehavior.this.viewDragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(this.view, this);
                return;
            }
            // When settling ends, the listener hears of a dismissal only if this runnable was
            // built with dismiss true.
            if (this.dismiss && VerticalSwipeDismissBehavior.this.listener != null) {
                VerticalSwipeDismissBehavior.this.listener.onDismiss(this.view);
            }
        }
    }


}
