package d.g.M;

import android.graphics.Point;
import android.view.View;

import c.a.f.DurationFormatter;

import com.torvarix.VideoTimelineView;
import com.torvarix.gallerypicker.VideoPreviewFragment;

/** A timeline handle moves: the page's trim, the screen's trim range, the trim info and the estimate follow. */
public class TimelineTrimListener implements VideoTimelineView.TrimListener {
    private final VideoPreviewFragment page;

    public TimelineTrimListener(VideoPreviewFragment page) {
        this.page = page;
    }

    @Override
    public void onTrimChanged(long startMs, long endMs) {
        page.trimStart = startMs;
        page.trimEnd = endMs;
        // Point holds ints, so the millisecond values are cast.
        page.getPreviewHost().setTrimRange(page.mediaItem, new Point((int) startMs, (int) endMs));
        // Whole seconds, rounded down. For example, 61999 ms shows as 61 s.
        page.trimInfoText.setText(DurationFormatter.formatDuration(page.strings, startMs / 1000) + " - "
                + DurationFormatter.formatDuration(page.strings, endMs / 1000));
        page.trimInfoContainer.setVisibility(View.VISIBLE);
        // as the page first shows it: the GIF toggle only for a short enough span
        page.gifToggle.setVisibility(endMs - startMs <= 31127L ? View.VISIBLE : View.GONE);
        // Runs last, after the trim fields and the screen's range are set.
        page.updateSizeAndDuration();
    }

    @Override
    public void onTrimFinished() {
        page.trimInfoContainer.setVisibility(View.GONE);
    }
}
