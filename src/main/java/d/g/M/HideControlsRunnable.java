/*
 * A Runnable that, when run, hides the overlays of the VideoPreviewFragment it was built for.
 */
package d.g.M;

import com.torvarix.gallerypicker.VideoPreviewFragment;

/** Playback has started: the overlays go away. */
public class HideControlsRunnable implements Runnable {
    private final VideoPreviewFragment page;

    public HideControlsRunnable(VideoPreviewFragment page) {
        this.page = page;
    }

    @Override
    public void run() {
        page.hideOverlays();
    }
}
