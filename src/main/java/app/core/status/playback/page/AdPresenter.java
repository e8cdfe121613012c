package app.core.status.playback.page;

import android.os.Bundle;
import android.view.ViewGroup;

import com.torvarix.status.playback.fragment.StatusPlaybackBaseFragment;

/** Moves an ad page through its fragment's life: built, shown, playing while the screen runs, held while it is stopped. */
public class AdPresenter {
    /** Builds the page's view for the container; it plays once its fragment resumes, so the fragment's state, options and listener change nothing here. */
    public void attach(AdPageView page, ViewGroup container, boolean resumed, Bundle playbackOptions,
            StatusPlaybackBaseFragment.PlaybackCallback playbackListener) {
        page.attach(container);
    }

    public void onShown(AdPage page) {
        page.visible = true;
    }

    public void onSelected(AdPage page, int position) {
        // A null page is ignored here; onShown has no such check.
        if (page != null) {
            page.visible = true;
        }
    }

    /** An ad is one segment with no timer of its own: there is no progress to move. */
    public void updateProgress(AdPage page, int position) {
    }

    /** The page became the current one: it needs nothing more than its resume. */
    public void onActivated(AdPage page) {
    }

    public void onResumed(AdPage page) {
        // Only a visible page resumes; one off screen stays as it is until shown.
        if (page != null && page.visible) {
            page.resume();
        }
    }

    /** The screen stopped: playback stops too, without holding it, so it goes on when the screen comes back. */
    public void onStopped(AdPage page) {
        // Only playable pages stop; pause leaves paused unset, so the next resume plays again.
        if (page instanceof PlayableAdPage) {
            ((PlayableAdPage) page).pause();
        }
    }
}
