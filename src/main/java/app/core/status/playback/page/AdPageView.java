package app.core.status.playback.page;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.torvarix.status.playback.fragment.StatusPlaybackBaseFragment;

import app.core.ads.BitmapCache;
import app.core.ads.StatusAdInfo;

/** An ad page built from its ad: its view is made once; a tap on its left half goes back, on its right half on. */
public abstract class AdPageView extends AdPage {
    protected final StatusAdInfo ad;
    protected final BitmapCache.BitmapLoader loader;
    protected final StatusPlaybackBaseFragment.PlaybackCallback callback;

    protected AdPageView(StatusAdInfo ad, BitmapCache.BitmapLoader loader, StatusPlaybackBaseFragment.PlaybackCallback callback) {
        this.ad = ad;
        this.loader = loader;
        this.callback = callback;
    }

    protected abstract View createView(Context context);

    /** Makes the page's view for the container it will show in. */
    public void attach(ViewGroup container) {
        view = createView(container.getContext());
        // Every touch on the page goes to this listener.
        view.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // The halves split at width / 2: on a page 1080 wide, x 539 goes back and x 540
                // goes on.
                if (x < v.getWidth() / 2) {
                    callback.onPagePrevious(x, y);
                } else {
                    callback.onPageNext(x, y);
                }
            }
            // Consuming ACTION_DOWN too is what lets the view receive the ACTION_UP at all.
            return true;
        });
    }
}
