package d.g.M;

import com.torvarix.gallerypicker.VideoPreviewFragment;
import com.torvarix.videoplayback.VideoSurfaceView;

/** The enter transition ended: a page whose video is on screen shows its controls and the video. */
public class TransitionEndListener implements Runnable {
    private final VideoPreviewFragment page;
    private final VideoSurfaceView surfaceView;

    public TransitionEndListener(VideoPreviewFragment page, VideoSurfaceView surfaceView) {
        this.page = page;
        this.surfaceView = surfaceView;
    }

    @Override
    public void run() {
        // A page with no player, or whose surface is off the window, skips the end step.
        if (page.player != null && surfaceView.isAttachedToWindow()) {
            page.onEnterTransitionEnd();
        }
    }
}
