/*
 * Connects the timeline to the page's player, which is read again on each call, so a player
 * created later is picked up.
 */
package d.g.M;

import com.torvarix.VideoTimelineView;
import com.torvarix.gallerypicker.VideoPreviewFragment;

/** The timeline shows and moves the page's playback position. */
public class TimelineVideoPlayback implements VideoTimelineView.VideoPlayback {
    private final VideoPreviewFragment page;

    public TimelineVideoPlayback(VideoPreviewFragment page) {
        this.page = page;
    }

    @Override
    public long getPosition() {
        // Reports 0 while the page has no player.
        return page.player == null ? 0 : page.player.getCurrentPosition();
    }

    @Override
    public void seekTo(long ms) {
        // Unlike getPosition, this needs the page to have a player; the long is narrowed to int
        // milliseconds.
        page.player.seekTo((int) ms);
    }
}
