package app.core;

import android.widget.AbsListView;

import com.torvarix.LiveLocationPrivacyActivity;

/** Raises the bottom bar while the list can scroll further down, and lowers it at the end. */
public class ScrollElevationListener implements AbsListView.OnScrollListener {
    private final LiveLocationPrivacyActivity activity;
    private final int elevation;

    public ScrollElevationListener(LiveLocationPrivacyActivity activity, int elevation) {
        this.activity = activity;
        this.elevation = elevation;
    }

    /**
     * Only the position matters here, and onScroll checks it.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Checked on every scroll report. The bar is raised while content remains below, and is
        // flat at the very end. The elevation is in pixels.
        activity.bottomButtonContainer.setElevation(view.canScrollVertically(1) ? elevation : 0);
    }
}
