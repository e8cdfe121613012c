/*
 * Plays a video ad in a VideoView that streams from the ad's video URL. It overrides pause and
 * play so the VideoView follows the page's playing flag, and hasControls returns true so the page
 * offers a pause control.
 */
package app.core.status.playback.page;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.torvarix.status.playback.fragment.StatusPlaybackBaseFragment;

import app.core.ads.BitmapCache;
import app.core.ads.StatusAdInfo;
import app.core.ads.VideoAdInfo;

/** A video ad's page: the video, streamed from its address; it has a pause control. */
public class VideoAdPage extends PlayableAdPage {
    public VideoAdPage(StatusAdInfo ad, BitmapCache.BitmapLoader loader, StatusPlaybackBaseFragment.PlaybackCallback callback) {
        super(ad, loader, callback);
    }

    @Override
    protected View createView(Context context) {
        VideoView video = new VideoView(context);
        video.setVideoURI(Uri.parse(((VideoAdInfo) ad).videoUrl));
        return video;
    }

    @Override
    public boolean hasControls() {
        return true;
    }

    @Override
    public void pause() {
        // The flag changes first, then the VideoView. attach must have run before this, because
        // view stays null until then.
        super.pause();
        ((VideoView) view).pause();
    }

    @Override
    public void play() {
        super.play();
        ((VideoView) view).start();
    }
}
