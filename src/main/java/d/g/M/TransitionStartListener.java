package d.g.M;

import com.torvarix.gallerypicker.VideoPreviewFragment;

/** The exit transition starts: a page that still has its player shows its still. */
public class TransitionStartListener implements Runnable {
    private final VideoPreviewFragment page;

    public TransitionStartListener(VideoPreviewFragment page) {
        this.page = page;
    }

    @Override
    public void run() {
        // A page whose player is null skips showing the still.
        if (page.player != null) {
            page.onExitTransitionStart();
        }
    }
}
