package d.g.M;

import android.view.View;

import com.torvarix.gallerypicker.VideoPreviewFragment;

/** A tap on the video starts or pauses it. */
public class PlayerClickListener implements View.OnClickListener {
    private final VideoPreviewFragment page;

    public PlayerClickListener(VideoPreviewFragment page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        // Same action as the play button; the clicked view is not read.
        page.togglePlayback();
    }
}
