/*
 * A click listener that toggles playback on its VideoPreviewFragment, whichever view was clicked.
 */
package d.g.M;

import android.view.View;

import com.torvarix.gallerypicker.VideoPreviewFragment;

/** The play button starts or pauses the video. */
public class PlayButtonClickListener implements View.OnClickListener {
    private final VideoPreviewFragment page;

    public PlayButtonClickListener(VideoPreviewFragment page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        page.togglePlayback();
    }
}
