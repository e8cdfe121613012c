/*
 * Exercises several custom views under Robolectric, each built in code and mostly hosted through
 * show(), which sets it in a 300 by 400 px frame as the activity's content so it is attached,
 * measured and laid out. idle() moves the main looper's clock so layout passes, animations and
 * posted work run. Where results come from another thread, tests poll with short real sleeps plus
 * idle(0). swipe() builds a coordinator layout with a dismissable 200 px card above a bottom bar,
 * replays a drag on it and returns the card, and the shared heard list records each dismissal for
 * the last test to check.
 */
package com.torvarix;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import app.core.contacts.ContactJid;
import app.core.jid.UserJid;
import app.core.names.photos.AvatarLoader;
import app.core.server.ChatServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The custom views, each placed in a layout of its own. */
@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own activity, already taken
     * through create, start and resume by setup().
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The fixed 300 by 400 px size is what the layout and touch checks count on: for example, two
     * 200 px wide children cannot sit side by side in 300 px. The view is returned with its own
     * type so a call can be built and shown in one expression.
     */
    private <T extends View> T show(T view) {
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(view, new FrameLayout.LayoutParams(300, 400));
        activity.setContentView(frame);
        return view;
    }

    /**
     * idleFor runs every main-looper task that falls due within ms of simulated time, moving the
     * clock forward. idle(0) runs only tasks already due, such as results posted by a background
     * thread.
     */
    private void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void arrowsPulseInALoopWhileAttached() {
        ShadowChoreographer.setPaused(true); // frames come as the test moves the clock
        // Four children are added first so that child index 3 exists to watch. onFinishInflate is
        // called by hand because the view is built in code, so inflation never calls it.
        AnimatingArrowsLayout arrows = new AnimatingArrowsLayout(activity, null);
        for (int i = 0; i < 4; i++) arrows.addView(new View(activity));
        arrows.onFinishInflate();
        show(arrows);
        // 2500 ms of frames lets the set start. The last arrow's alpha is then read twice, 200 ms
        // apart, to show the animation is still moving rather than finished.
        idle(2500);
        assertTrue(arrows.animatorSet.isRunning());
        float last = arrows.getChildAt(3).getAlpha();
        idle(200);
        assertNotEquals(last, arrows.getChildAt(3).getAlpha());
    }

    @Test
    public void orientationFollowsTheRoom() {
        AutoOrientationLinearLayout layout = show(new AutoOrientationLinearLayout(activity, null));
        View first = new View(activity);
        layout.addView(first, new LinearLayout.LayoutParams(200, 10));
        layout.addView(new View(activity), new LinearLayout.LayoutParams(200, 10));
        // Lets the layout pass run before orientation is read. Two 200 px children need 400 px,
        // but there are only 300 px, so the view is expected to be vertical.
        idle(100);
        assertEquals(LinearLayout.VERTICAL, layout.getOrientation());
        // Shrinking the first child gives 50 + 200 = 250 px, which fits in 300 px, so after the
        // next layout the row turns horizontal.
        first.setLayoutParams(new LinearLayout.LayoutParams(50, 10));
        idle(100);
        assertEquals(LinearLayout.HORIZONTAL, layout.getOrientation());
    }

    @Test
    public void businessHoursShowTodayAndTheWeekOnTap() {
        BusinessHoursView hours = show(new BusinessHoursView(activity, null));
        List<Pair<String, String>> week = new ArrayList<>();
        for (int i = 0; i < 7; i++) week.add(Pair.create("Day " + i, "9:00 - 17:00"));
        // Seven rows are given. Before any tap, the row at index 6 must be GONE and the chevron
        // must be the down icon.
        hours.contentView.setup(week);
        assertEquals(View.GONE, hours.contentView.dayLayouts.get(6).getVisibility());
        assertEquals(R.drawable.ic_chevron_down, shadowOf(hours.chevronIcon.getDrawable()).getCreatedFromResId());
        // A click on the whole view, not only the chevron, expands the list and flips the icon up.
        hours.performClick();
        assertEquals(View.VISIBLE, hours.contentView.dayLayouts.get(6).getVisibility());
        assertEquals(R.drawable.ic_chevron_up, shadowOf(hours.chevronIcon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void profileFieldCutsLongTextWithAColouredReadMore() {
        // The attribute set stands in for XML attributes: src must make the icon visible, and
        // ellipsize "end" must reach the inner text view as TruncateAt.END.
        BusinessProfileFieldView field = new BusinessProfileFieldView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.src, "@drawable/avatar_contact").addAttribute(android.R.attr.ellipsize, "end").build());
        assertEquals(View.VISIBLE, field.icon.getVisibility());
        assertEquals(TextUtils.TruncateAt.END, field.textView.getEllipsize());
        // A 200-character text is expected to be cut to its first 180 characters, followed by "…
        // Read more".
        String text = "a".repeat(200);
        field.setTextWithClickListener(text, v -> field.setTag("expanded"));
        Spanned cut = (Spanned) field.getTextView().getText();
        assertEquals("a".repeat(180) + "… Read more", cut.toString());
        // The only clickable span is the read-more link. updateDrawState on a fresh paint shows it
        // is drawn in the accent colour.
        ClickableSpan readMore = cut.getSpans(0, cut.length(), ClickableSpan.class)[0];
        TextPaint paint = new TextPaint();
        readMore.updateDrawState(paint);
        assertEquals(ContextCompat.getColor(activity, R.color.accent), paint.getColor());
        // Clicking the link puts the full 200 characters back and also runs the listener passed
        // in, which sets the tag.
        readMore.onClick(field.textView);
        assertEquals(text, field.getText());
        assertEquals("expanded", field.getTag());
        // Empty text with no listener hides the whole field, not just its text.
        field.setTextWithClickListener("", null);
        assertEquals(View.GONE, field.getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real drawing, to see the round cut
    public void callAvatarShowsTheRoundPhoto() throws InterruptedException {
        CallAvatarView avatar = new CallAvatarView(activity, null);
        assertEquals(72, avatar.getPhotoSizeForCount(3));
        // The photo view is laid out to 120 by 120 by hand, without a parent. Pixel (2,2) lies
        // about 82 px from the centre (60,60), outside the 60 px radius, so it must be
        // transparent. The centre pixel must be drawn.
        avatar.getContactPhoto().layout(0, 0, 120, 120);
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        avatar.getContactPhoto().draw(new Canvas(bitmap));
        assertEquals(0, bitmap.getPixel(2, 2));
        assertNotEquals(0, bitmap.getPixel(60, 60));
        // The in-process chat server registers an account and stores a 4 by 4 PNG as its photo.
        // The avatar loader then binds that contact to the photo view.
        UserJid jid = ChatServer.getInstance().registerAccount("+15550001701");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ChatServer.getInstance().setPhoto(jid, png.toByteArray());
        AvatarLoader.getInstance().createLoader(activity).bind(new ContactJid(jid), avatar.getContactPhoto(), true);
        // Polls for up to 500 rounds of 10 ms, about 5 s. idle(0) runs whatever the loader has
        // posted back to the main thread.
        for (int i = 0; i < 500 && avatar.getContactPhoto().getDrawable() == null; i++) {
            Thread.sleep(10);
            idle(0);
        }
        // The loaded bitmap is expected to be 120 px wide, matching the view rather than the 4 px
        // source.
        assertEquals(120, ((BitmapDrawable) avatar.getContactPhoto().getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void mainChildTakesTouchesAnywhere() {
        // The mainChildId attribute names the id of the child that counts as hit anywhere in the
        // layout.
        MainChildCoordinatorLayout layout = show(new MainChildCoordinatorLayout(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.mainChildId, "@id/fingerprint_view").build()));
        View main = new View(activity), other = new View(activity);
        main.setId(R.id.fingerprint_view);
        layout.addView(main, 50, 50);
        layout.addView(other, 50, 50);
        idle(100);
        // The main child is only 50 by 50 px, yet (200,200) counts as inside it. The other child
        // counts only inside its own square, as the checks at (200,200) and (20,20) show.
        assertTrue(layout.isPointInChildBounds(main, 200, 200));
        assertFalse(layout.isPointInChildBounds(other, 200, 200));
        assertTrue(layout.isPointInChildBounds(other, 20, 20));
    }

    /**
     * Filled by the listener in swipe(). It starts empty for each test because every test has its
     * own instance.
     */
    private final List<String> heard = new ArrayList<>();

    /** Drags down by dy from y and lets go: over a 200 px high card (holding content, if any), or the bar at the foot. */
    private View swipe(int y, int dy, View content) {
        // Each call shows a fresh layout, replacing whatever an earlier swipe left as the
        // activity's content.
        CoordinatorLayout layout = show(new MainChildCoordinatorLayout(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.mainChildId, "@id/fingerprint_view").build()));
        FrameLayout card = new FrameLayout(activity);
        card.setId(R.id.fingerprint_view);
        if (content != null) card.addView(content);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(300, 200);
        // Only onDismiss is recorded. Drag state and drag ratio callbacks are ignored.
        VerticalSwipeDismissBehavior<View> behavior = new VerticalSwipeDismissBehavior<>(activity);
        behavior.listener = new VerticalSwipeDismissBehavior.Listener() {
            public void onDismiss(View view) { heard.add("dismiss"); }
            public void onDragStateChanged(int state) { }
            public void onDrag(View child, float ratio) { }
        };
        params.setBehavior(behavior);
        layout.addView(card, params);
        // In the 400 px frame, the 150 px bar at the bottom covers y 250 to 400, while the card
        // covers y 0 to 200. So a swipe starting at y 260 begins on the bar.
        CoordinatorLayout.LayoutParams bar = new CoordinatorLayout.LayoutParams(300, 150);
        bar.gravity = Gravity.BOTTOM;
        layout.addView(new View(activity), bar);
        idle(100);
        long t = SystemClock.uptimeMillis();
        // Down at y, then moves to y + dy/2 and y + dy, all at x 100. The assignment inside the
        // call moves each event's time 50 ms past the one before.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, dy / 2}, {MotionEvent.ACTION_MOVE, dy}};
        for (int[] move : moves) layout.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, move[0], 100, y + move[1], 0));
        // The finger lifts 1000 ms after the last move, at the final position, so the release
        // comes after a long pause rather than during motion.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, y + dy, 0));
        // Gives any settle or dismiss animation time to finish before the caller reads the card's
        // top.
        idle(1000);
        return card;
    }

    @Test
    public void aLongSwipeDismissesAShortOneSettlesBack() {
        // A 30 px drag on the card must leave it back at top 0.
        assertEquals(0, swipe(100, 30, null).getTop());
        // Starting at 260 puts the drag on the bar, so the card must not be dismissed. The heard
        // check further down confirms this.
        swipe(260, 120, null); // the bar stays
        NestedScrollView content = new NestedScrollView(activity);
        View tall = new View(activity);
        tall.setMinimumHeight(1000);
        content.addView(tall);
        // An upward drag over a 1000 px tall scroll view scrolls the content and leaves the card
        // at 0.
        assertEquals(0, swipe(150, -120, content).getTop()); // the content scrolls instead
        assertNotEquals(0, content.getScrollY());
        assertTrue(heard.isEmpty());
        // A 120 px downward drag on the card dismisses it. It ends at top 200, its own height, and
        // "dismiss" is recorded exactly once for all four swipes.
        assertEquals(200, swipe(100, 120, null).getTop());
        assertEquals("[dismiss]", heard.toString());
    }
}
