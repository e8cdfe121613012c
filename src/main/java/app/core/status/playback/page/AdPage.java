package app.core.status.playback.page;

import android.graphics.Rect;
import android.view.View;

/** An ad's page in the status playback screen: its view and its playback state. */
public abstract class AdPage {
    /** Whether the page is on screen. */
    public boolean visible;
    /** Whether playback is held (by the user or an open dialog). */
    public boolean paused;
    /**
     * Null until attach builds it; isReady reports which.
     */
    public View view;
    /** Whether one of the page's dialogs (hide, report, advertiser) is open. */
    public boolean dialogShowing;

    /** The page's views lay themselves out again for the new configuration; nothing else depends on it. */
    public void onConfigurationChanged() {
    }

    /** Goes on with playback as its state says: playing unless held. */
    public abstract void resume();

    /** The part of the page on screen: an empty part (or none) leaves the page out of sight. */
    public void setVisibleRect(Rect rect) {
        // Only a non-empty rectangle counts; a null one (page off screen) clears visible too.
        visible = rect != null && !rect.isEmpty();
    }

    public void setDialogShowing(boolean showing) {
        dialogShowing = showing;
    }

    /** @return whether the page has playback controls (pause); a still page has none. */
    public boolean hasControls() {
        return false;
    }

    /** @return whether the page's view is built. */
    public boolean isReady() {
        return view != null;
    }
}
