/*
 * Starts the status playback activity with one ad in its "ad" extra and checks the ad fragment it
 * places in android.R.id.content. The in-process ad server supplies images and records which ads
 * were shown, hidden or reported. start() keeps the ActivityController in a field, so later steps
 * drive lifecycle and menu clicks on the activity it built most recently. waitFor polls image
 * loading with real sleeps and looper idles. tap sends a single ACTION_UP at a chosen x to
 * navigate.
 */
package com.torvarix;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import app.core.ads.AdServer;
import app.core.ads.ImageAdInfo;
import app.core.ads.StatusAdInfo;
import app.core.ads.TextAdInfo;
import app.core.ads.VideoAdInfo;
import app.core.status.playback.page.PlayableAdPage;

import com.torvarix.status.playback.StatusPlaybackActivity;
import com.torvarix.status.playback.fragment.StatusPlaybackAdFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

/** The status ad page in the status playback screen, each job from the screen's start with an ad the ad server gave. */
@RunWith(RobolectricTestRunner.class)
public class StatusPlaybackAdTest {
    /**
     * Shared by most ads. Only the header test registers an image at its avatar address.
     */
    private static final StatusAdInfo.Advertiser ACME = new StatusAdInfo.Advertiser("Acme Shoes", "https://ads.example/acme.png");
    private ActivityController<StatusPlaybackActivity> controller;

    /**
     * Each call replaces controller with the new activity's, so later lifecycle calls and menu
     * clicks act on the latest ad. The fragment is the one found in android.R.id.content.
     */
    private StatusPlaybackAdFragment start(StatusAdInfo ad) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusPlaybackActivity.class).putExtra("ad", ad);
        controller = Robolectric.buildActivity(StatusPlaybackActivity.class, intent).setup();
        return (StatusPlaybackAdFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * An 8 by 8 PNG, used as the body of any image the ad server is asked for.
     */
    private static byte[] image() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    /**
     * Up to 500 rounds of a 10 ms real sleep. idle() then runs only the main-looper tasks already
     * due, without moving the clock.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * A lone ACTION_UP at y 10, with down and event times 0. The x position decides the direction:
     * near the left edge the screen stays, near the right edge it finishes.
     */
    private static void tap(View page, float x) {
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void theScreenShowsTheAdPageAndSendsItsImpression() {
        StatusPlaybackAdFragment page = start(new TextAdInfo("ad-1", ACME, "Buy shoes"));
        assertTrue(page.isResumed());
        // Reaching the resumed state is enough for the ad's id to be recorded as shown.
        assertTrue(AdServer.getInstance().shownAds.contains("ad-1"));
    }

    @Test
    public void theHeaderShowsTheAdvertiserSponsoredOneSegmentAndTheAdKindsPage() throws InterruptedException {
        // Both the advertiser's avatar and the ad image are available, so both loads can finish.
        AdServer.getInstance().putImage("https://ads.example/acme.png", image());
        AdServer.getInstance().putImage("https://ads.example/shoe.png", image());
        StatusPlaybackAdFragment page = start(new ImageAdInfo("ad-2", ACME, "https://ads.example/shoe.png"));
        StatusPlaybackAdFragment.ViewHolder views = page.getViewHolder();
        assertEquals("Acme Shoes", ((TextView) page.getView().findViewById(R.id.name)).getText().toString());
        assertEquals("Acme Shoes", views.avatar.getContentDescription());
        assertEquals("Sponsored", views.subtitle.getText().toString());
        // A single ad gives a progress bar with one segment.
        assertEquals(1, views.progressBar.count);
        ImageView image = (ImageView) views.contentContainer.getChildAt(0);
        waitFor(() -> page.getViewHolder().avatar.getDrawable() instanceof RoundedBitmapDrawable && image.getDrawable() != null);
        // Image ads keep the controls INVISIBLE, while the video ad started next shows them.
        assertEquals(View.INVISIBLE, views.controls.getVisibility());

        views = start(new VideoAdInfo("ad-3", new StatusAdInfo.Advertiser("Nobody", "https://ads.example/none.png"),
                "https://ads.example/ad.mp4")).getViewHolder();
        assertTrue(views.contentContainer.getChildAt(0) instanceof VideoView);
        assertEquals(View.VISIBLE, views.controls.getVisibility());
        ImageView avatar = views.avatar;
        // No picture at the advertiser's address: the plain avatar shows.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
        // A text ad's content is a TextView holding the ad text.
        assertEquals("Buy shoes", ((TextView) start(new TextAdInfo("ad-4", ACME, "Buy shoes")).getViewHolder().contentContainer.getChildAt(0)).getText().toString());
    }

    @Test
    public void hideAndReportOpenTheirDialogsWhichHoldTheAdWhileTheyShow() {
        // A video ad is playing once the page has started.
        StatusPlaybackAdFragment page = start(new VideoAdInfo("ad-5", ACME, "https://ads.example/ad.mp4"));
        PlayableAdPage ad = (PlayableAdPage) page.adPage;
        assertTrue(ad.playing);
        // Opening the hide dialog pauses the ad. Confirming records the ad as hidden and resumes
        // playback.
        shadowOf(controller.get()).clickMenuItem(R.id.menuitem_status_ad_hide_ad);
        shadowOf(getMainLooper()).idle();
        assertFalse(ad.playing);
        assertTrue(page.isPlaybackPaused());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(AdServer.getInstance().hiddenAds.contains("ad-5"));
        assertTrue(ad.playing);

        // The report dialog also pauses the ad. Picking list item 2 records "Spam" as the reason
        // and resumes playback.
        shadowOf(controller.get()).clickMenuItem(R.id.menuitem_status_ad_report_ad);
        shadowOf(getMainLooper()).idle();
        assertFalse(ad.playing);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        shadowOf(getMainLooper()).idle();
        assertEquals("Spam", AdServer.getInstance().reportedAds.get("ad-5"));
        assertTrue(ad.playing);
    }

    @Test
    public void tapsNavigateThroughTheHostAndTheLifecyclePausesThePage() {
        StatusPlaybackAdFragment page = start(new TextAdInfo("ad-6", ACME, "Buy shoes"));
        PlayableAdPage ad = (PlayableAdPage) page.adPage;
        // Pausing and stopping the activity stops playback, and starting and resuming it starts
        // playback again.
        controller.pause().stop();
        assertFalse(ad.playing);
        controller.start().resume();
        assertTrue(ad.playing);
        // A tap near the left edge keeps the activity open, while a tap at width - 1 finishes it.
        tap(ad.view, 1);
        assertFalse(controller.get().isFinishing());
        tap(ad.view, ad.view.getWidth() - 1);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void withoutItsAdThePageStops() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusPlaybackActivity.class);
        // With no "ad" extra, setup() throws a NullPointerException instead of showing a page.
        assertThrows(NullPointerException.class, () -> Robolectric.buildActivity(StatusPlaybackActivity.class, intent).setup());
    }
}
