package d.g.M;

import com.torvarix.gallerypicker.MediaPreviewFragment;
import com.torvarix.gallerypicker.VideoPreviewFragment;

/** The preview screen's handle on a video page. */
public class VideoPreviewHandler extends MediaPreviewFragment.PreviewHandler {
    /**
     * The page goes to the base handler unchanged; this class adds nothing.
     */
    public VideoPreviewHandler(VideoPreviewFragment page) {
        super(page);
    }
}
