/*
 * Keeps the playing flag of an ad page. resume chooses pause or play from the inherited paused
 * flag, and play tells the callback's onPageStart when the page starts playing.
 */
package app.core.status.playback.page;

import com.torvarix.status.playback.fragment.StatusPlaybackBaseFragment;

import app.core.ads.BitmapCache;
import app.core.ads.StatusAdInfo;

/** An ad page that plays and pauses; the callback hears when it starts playing. */
public abstract class PlayableAdPage extends AdPageView {
    public boolean playing;

    protected PlayableAdPage(StatusAdInfo ad, BitmapCache.BitmapLoader loader, StatusPlaybackBaseFragment.PlaybackCallback callback) {
        super(ad, loader, callback);
    }

    @Override
    public void resume() {
        if (paused) {
            pause();
        } else {
            play();
        }
    }

    public void pause() {
        playing = false;
    }

    public void play() {
        // The guard keeps repeated resumes of a page that is already playing from firing
        // onPageStart again.
        if (!playing) {
            playing = true;
            callback.onPageStart();
        }
    }
}
