/*
 * Drives the media preview activity under Robolectric with video files the tests build: each clip
 * is an empty file of a chosen length, and its duration, size, MIME type and first frame are
 * registered under its path with the shadow metadata retriever and media player. Each test opens
 * the screen with an Intent carrying extras and the clip URIs, idles the main looper, and takes
 * page 0 from the pager's adapter as the fragment under test. Touches are dispatched through the
 * activity's window at the view's on-screen position, so trimming takes the same route as a
 * finger. The activity and controller fields hold the screen last opened, and recreated() must
 * follow every controller.recreate() to refresh them.
 */
package com.torvarix.gallerypicker;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_MIMETYPE;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.core.ui.common.UiUtils;

import com.torvarix.R;
import com.torvarix.VideoTimelineView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyPath;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPath;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The video page of the media preview, each job from the preview screen's start on video files the test made. */
@RunWith(RobolectricTestRunner.class)
public class VideoPreviewTest {
    /**
     * Registered as the frame at time 0 of every clip video() makes; the still preview and the
     * first timeline thumbnail are both checked against it with sameAs.
     */
    private static final Bitmap FRAME = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    /**
     * The toast expected whenever a status recipient is among the jids extra, whether or not the
     * trim then gets capped.
     */
    private static final String WARNING = "A status takes only the first 30 seconds of a video.";
    /**
     * Set by open() and refreshed by recreated(); after controller.recreate() this still points at
     * the old instance until recreated() reads the controller again.
     */
    private MediaPreviewActivity activity;
    private ActivityController<MediaPreviewActivity> controller;

    @Before
    public void setUp() {
        // Runs each AsyncTask's background work at once on the calling thread, so metadata and
        // frame loading started by a page finishes in step with the looper idles the tests already
        // do.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A video file of the size, and what the device's decoder reads from it. */
    private static Uri video(String name, long durationMs, int width, int height, long bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // setLength gives the file the wanted byte count without writing content, so a 32 MiB clip
        // needs no real data.
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(bytes);
        }
        String path = file.getAbsolutePath();
        // The shadow retriever answers by data source, so every key is registered under the file's
        // absolute path; extractMetadata returns strings, hence the values as decimal text.
        addMetadata(path, METADATA_KEY_DURATION, "" + durationMs);
        addMetadata(path, METADATA_KEY_VIDEO_WIDTH, "" + width);
        addMetadata(path, METADATA_KEY_VIDEO_HEIGHT, "" + height);
        addMetadata(path, METADATA_KEY_MIMETYPE, "video/mp4");
        ShadowMediaMetadataRetriever.addFrame(path, 0, FRAME);
        // Gives the shadow player the clip's length with a preparation delay of 0, so playback
        // reaches its end after durationMs of looper time; the int cast holds for lengths up to
        // 2,147,483,647 ms, about 24.8 days.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        return Uri.fromFile(file);
    }

    /**
     * Builds the activity with the given extras plus the clips as an EXTRA_STREAM list, runs
     * setup() through create, start, resume and visible, and returns page 0; the unchecked cast
     * lets each caller name the fragment type it expects, so a page of another type fails with
     * ClassCastException at the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    private <T extends MediaPreviewFragment> T open(Intent extras, Uri... media) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPreviewActivity.class).putExtras(extras)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(media)));
        controller = Robolectric.buildActivity(MediaPreviewActivity.class, intent).setup();
        return recreated();
    }

    /** The screen after its start or its recreation (a rotation), and its first page. */
    @SuppressWarnings("unchecked")
    private <T extends MediaPreviewFragment> T recreated() {
        // Read from the controller again because recreate() puts a new activity instance behind
        // it.
        activity = controller.get();
        // Runs posted work, such as the pager's fragment transactions and the page's loading,
        // before page 0 is looked up.
        shadowOf(getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.pager);
        // Asks the adapter for the item at position 0; callers that take a VideoPreviewFragment
        // rely on the first clip being playable.
        return (T) pager.getAdapter().instantiateItem(pager, 0);
    }

    private static String text(VideoPreviewFragment page, int id) {
        // Looks the id up inside the given page's view, not across the whole pager, so each page's
        // own field is read.
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private static Intent recipients(String... jids) {
        // Recipient jids travel as a "jids" string list extra, the same key the send result
        // answers with.
        return new Intent().putStringArrayListExtra("jids", new ArrayList<>(Arrays.asList(jids)));
    }

    @Test
    public void showsTheFirstFrameThenPlaysAndPausesAndHidesTheControls() throws Exception {
        VideoPreviewFragment page = open(new Intent(), video("clip.mp4", 20000, 480, 320, 100000));
        // Before anything plays, the preview ImageView shows the registered first frame.
        assertTrue(FRAME.sameAs(((BitmapDrawable) ((ImageView) page.getView().findViewById(R.id.preview)).getDrawable()).getBitmap()));
        page.playButton.performClick();
        assertTrue(page.player.isPlaying());
        assertEquals(View.INVISIBLE, page.playButton.getVisibility());
        // 50 ms of looper time lets the page's delayed switch to fullscreen run after play starts.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue((page.getView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        // A tap on the video surface pauses playback and brings the play button back.
        page.getView().findViewById(R.id.video_player).performClick();
        assertFalse(page.player.isPlaying());
        assertEquals(View.VISIBLE, page.playButton.getVisibility());
        page.playButton.performClick();
        // Playing again and advancing 21 s passes the 20 s length, so the shadow player completes
        // and the page returns to its paused look with the button shown.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertFalse(page.player.isPlaying());
        assertEquals(View.VISIBLE, page.playButton.getVisibility());
    }

    @Test
    public void theEstimateCapsTheTrimAtTheSizeLimit() throws Exception {
        // Worked case: 32 MiB over 60 s. The trim ends at 30000 ms and the shown size is 32 MiB ×
        // 30000 / 60000 = 16 MiB, half the file.
        VideoPreviewFragment page = open(new Intent(), video("big.mp4", 60000, 480, 320, 32L << 20));
        assertEquals(30000, page.trimEnd);
        assertEquals("00:30", text(page, R.id.duration));
        assertEquals(UiUtils.formatFileSize(null, 16L << 20), text(page, R.id.size));
        // A 1280 by 720 clip needs transcoding, so its size comes from a formula rather than the
        // file: a 640 by 360 frame, half of each side, gives (230400 × 4.5 + 96000) × 10 / 8 =
        // 1,416,000 bytes, the 10 being the clip's length in seconds.
        page = open(new Intent(), video("wide.mp4", 10000, 1280, 720, 1 << 20));
        assertTrue(page.needsTranscode);
        assertEquals(UiUtils.formatFileSize(null, (long) ((640 * 360 * 4.5f + 96000) * 10 / 8)), text(page, R.id.size));
    }

    @Test
    public void aStatusRecipientCapsTheTrimAndWarnsAndSendAnswersTheRecipients() throws Exception {
        // A 60 s clip, long enough that a status cap changes the trim.
        Uri clip = video("long.mp4", 60000, 480, 320, 1 << 20);
        // With another recipient besides status the full 60000 ms is kept, yet the warning toast
        // still appears.
        assertEquals(60000, this.<VideoPreviewFragment>open(recipients("status@broadcast", "155500011@s.torvarix.net"), clip).trimEnd);
        assertEquals(WARNING, ShadowToast.getTextOfLatestToast());
        // Cleared so the next toast check can only see a toast from the second screen.
        ShadowToast.reset();
        VideoPreviewFragment page = open(recipients("status@broadcast"), clip);
        // With status as the only recipient, the trim ends at 30000 ms.
        assertEquals(30000, page.trimEnd);
        assertEquals(WARNING, ShadowToast.getTextOfLatestToast());
        page.gifToggle.performClick(); // as a GIF the cap stays 30 s
        // The end handle of a 30 s trim on a 60 s clip sits at half the width; dragging it to the
        // right edge asks for the full length, yet the end holds at 30000.
        drag(page.timelineView, page.timelineView.getWidth() / 2f, page.timelineView.getWidth() - 1);
        assertEquals(30000, page.trimEnd);
        // Send finishes with RESULT_OK, answering the jids the screen was opened with and the clip
        // list unchanged.
        activity.findViewById(R.id.send).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList("status@broadcast"), shadowOf(activity).getResultIntent().getStringArrayListExtra("jids"));
        assertEquals(Arrays.asList(clip), shadowOf(activity).getResultIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    /** A finger on the view, sent to the screen's window as the device sends it. */
    private void touch(View view, int action, float x) {
        int[] at = new int[2];
        // getLocationInWindow gives the view's top left in window coordinates; adding x and a 1 px
        // y offset puts the touch just inside the view's top edge.
        view.getLocationInWindow(at);
        // Dispatching through the activity lets the window route the event to whichever view lies
        // under that point, as it does for a real touch.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, at[0] + x, at[1] + 1, 0));
    }

    private void drag(View view, float fromX, float toX) {
        // Sends down and one move but no up, so the handle stays held after a drag; callers send
        // ACTION_UP themselves when the release matters.
        touch(view, MotionEvent.ACTION_DOWN, fromX);
        touch(view, MotionEvent.ACTION_MOVE, toX);
    }

    @Test
    public void timelineHandlesTrimTheVideo() throws Exception {
        // A 40 s clip, so half the timeline width stands for 20000 ms.
        Uri clip = video("trim.mp4", 40000, 480, 320, 1 << 20);
        VideoPreviewFragment page = open(new Intent(), clip);
        VideoTimelineView timeline = page.timelineView;
        // Drawing the timeline once starts its thumbnail loading; the idle after it lets the
        // loaded frames arrive before they are checked.
        timeline.draw(new Canvas(Bitmap.createBitmap(timeline.getWidth(), timeline.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(getMainLooper()).idle();
        assertTrue(FRAME.sameAs(timeline.frames.get(0)));
        float width = timeline.getWidth();
        // Dragging the end handle from the right edge to the middle sets the end near 40000 / 2 =
        // 20000 ms, with 100 ms of slack for pixel rounding.
        drag(timeline, width - 1, width / 2);
        assertEquals(20000, page.trimEnd, 100);
        // The activity keeps the same range per clip URI, and that copy is what the page reads
        // back after recreation.
        assertEquals(page.trimEnd, activity.getTrimRange(clip).y);
        assertEquals("00:00 - 00:20", text(page, R.id.trim_info));
        assertEquals("00:20", text(page, R.id.duration));
        // A 20 s span is short enough for the GIF toggle to show.
        assertEquals(View.VISIBLE, page.gifToggle.getVisibility());
        // Releasing the finger hides the trim info shown during the drag.
        touch(timeline, MotionEvent.ACTION_UP, width / 2);
        assertEquals(View.GONE, page.trimInfoContainer.getVisibility());
        // The 20 s trim must survive recreation; recreated() picks up both the new activity and
        // its new page.
        controller.recreate();
        page = recreated();
        assertEquals(20000, page.trimEnd, 100);
        assertEquals("00:20", text(page, R.id.duration));
        timeline = page.timelineView;
        // Moving the start handle to an eighth of the width, about 5000 ms, would leave a span
        // near 15000 ms; with at most 5000 ms allowed, the start must end up exactly 5000 below
        // the end.
        timeline.setMaxTrim(5000);
        drag(timeline, 0, width / 8);
        assertEquals(page.trimEnd - 5000, page.trimStart);
    }

    @Test
    public void gifToggleStoresTheChoiceAndShowsOnlyForShortSpans() throws Exception {
        // A 20 s clip, short enough for the toggle to show.
        Uri clip = video("gif.mp4", 20000, 480, 320, 1 << 20);
        VideoPreviewFragment page = open(new Intent(), clip);
        // Turning GIF on records the choice per clip URI in the activity, swaps the icon to
        // ic_gif_on, shows a toast and starts playback.
        page.gifToggle.performClick();
        assertTrue(activity.isGifEnabled(clip));
        assertEquals(R.drawable.ic_gif_on, shadowOf(page.gifToggle.getDrawable()).getCreatedFromResId());
        assertEquals("GIF selected", ShadowToast.getTextOfLatestToast());
        assertTrue(page.player.isPlaying());
        // Turning it off reverses each of those, including stopping playback.
        page.gifToggle.performClick();
        assertFalse(activity.isGifEnabled(clip));
        assertEquals(R.drawable.ic_gif_off, shadowOf(page.gifToggle.getDrawable()).getCreatedFromResId());
        assertFalse(page.player.isPlaying());
        assertEquals("Video selected", ShadowToast.getTextOfLatestToast());
        // A 60 s clip hides the toggle entirely.
        page = open(new Intent(), video("long.mp4", 60000, 480, 320, 1 << 20));
        assertEquals(View.GONE, page.gifToggle.getVisibility());
    }

    @Test
    public void pagesPlayInGifModeWhenSelectedAndBackShowsTheStillAndAnswersTheSelection() throws Exception {
        Uri second = video("two.mp4", 20000, 480, 320, 1 << 20);
        Uri first = video("one.mp4", 20000, 480, 320, 1 << 20);
        // Two 20 s clips; page 0 is one.mp4.
        VideoPreviewFragment page = open(new Intent(), first, second);
        View content = page.getView().findViewById(R.id.content);
        assertEquals(View.VISIBLE, content.getVisibility());
        // Until back is pressed, the page content shows and the still preview container stays
        // hidden.
        assertEquals(View.INVISIBLE, page.previewContainer.getVisibility());
        page.gifToggle.performClick();
        // The check click on the first page leaves only the second clip in the result answered at
        // the end.
        activity.findViewById(R.id.select_check).performClick();
        ViewPager pager = activity.findViewById(R.id.pager);
        // Leaving the page stops its GIF playback, and coming back resumes it.
        pager.setCurrentItem(1);
        assertFalse(page.player.isPlaying());
        pager.setCurrentItem(0);
        assertTrue(page.player.isPlaying());
        // The GIF choice survives recreation because the activity holds it per URI.
        controller.recreate();
        page = recreated();
        content = page.getView().findViewById(R.id.content);
        assertTrue(activity.isGifEnabled(first));
        // Back shows the still again, stops playback, hides the content, and finishes with result
        // code 1, the value of Activity.RESULT_FIRST_USER, listing only the second clip.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, page.previewContainer.getVisibility());
        assertFalse(page.player.isPlaying());
        assertEquals(View.INVISIBLE, content.getVisibility());
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(second), shadowOf(activity).getResultIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theDoodleIsDrawnOverTheVideo() throws Exception {
        Uri clip = video("doodle.mp4", 20000, 480, 320, 1 << 20);
        Bundle doodles = new Bundle();
        // Doodles are JSON strings keyed by the clip URI's string form: one red stroke 20 wide
        // from (0,50) to (100,50) on a 100 by 100 canvas.
        doodles.putString(clip.toString(), "{'width':100,'height':100,'strokes':[{'color':" + Color.RED + ",'width':20,'points':[0,50,100,50]}]}");
        // Three clips, so the pager can move two pages away from the first.
        open(new Intent().putExtra("doodles", doodles), clip, video("b.mp4", 20000, 480, 320, 1 << 20), video("c.mp4", 20000, 480, 320, 1 << 20));
        ViewPager pager = activity.findViewById(R.id.pager);
        // With ViewPager's default offscreen limit of one, page 0 falls out of range at page 2 and
        // is set up again on return, so the doodle is checked on a rebuilt view.
        pager.setCurrentItem(2, false);
        pager.setCurrentItem(0, false);
        // Lets the rebuilt page finish its layout before it is drawn.
        shadowOf(getMainLooper()).idle();
        View doodle = ((MediaPreviewFragment) pager.getAdapter().instantiateItem(pager, 0)).getView().findViewById(R.id.doodle_view);
        Canvas canvas = new Canvas(Bitmap.createBitmap(doodle.getWidth(), doodle.getHeight(), Bitmap.Config.ARGB_8888));
        doodle.draw(canvas);
        // The shadow canvas records each drawn path with its paint, so the stroke's color and
        // width can be read back.
        assertEquals(Color.RED, shadowOf(canvas).getDrawnPathPaint(0).getColor());
        assertEquals(20, shadowOf(canvas).getDrawnPathPaint(0).getStrokeWidth(), 0);
        // The path's second point is the stroke's end, drawn as a line to the same coordinates the
        // JSON gives.
        ShadowPath.Point end = ((ShadowLegacyPath) Shadow.extract(shadowOf(canvas).getDrawnPath(0))).getPoints().get(1);
        assertEquals(new ShadowPath.Point(100, 50, ShadowPath.Point.Type.LINE_TO), end);
    }

    /**
     * NATIVE graphics mode gives real bitmap decoding, which reading the PNG's 30 px width needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFileTheDeviceCannotPlayShowsAsAPicture() throws Exception {
        // A PNG saved under a .mp4 name with no metadata registered, so the shadows offer nothing
        // about it as video.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.mp4");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // open() is used with its base type here, so the page need not be a VideoPreviewFragment;
        // its root view is an ImageView holding the decoded picture.
        ImageView page = (ImageView) open(new Intent(), Uri.fromFile(picture)).getView();
        assertEquals(30, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
    }
}
