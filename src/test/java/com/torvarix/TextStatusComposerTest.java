/*
 * Robolectric tests that drive TextStatusComposerActivity, the screen for writing and sending a
 * text status, with a number signed in during setUp. Each test opens a fresh screen through
 * open(), optionally passing shared text as EXTRA_TEXT. It then works the screen through its
 * exposed fields (entry, sendButton, fontPickerButton, emojiPopup, searchPanel, linkPreview) and
 * through simulated clicks, keys and touches. Work that finishes later, such as a link preview, is
 * awaited with waitFor, which idles the main looper between polls. Dialogs, toasts, keyboard
 * visibility and accessibility announcements are read back from Robolectric shadows. The send test
 * also reads the rows written to MessageDatabase and the last message ChatServer received.
 */
package com.torvarix;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.core.ChatListStore;
import app.core.data.MessageDatabase;
import app.core.emoji.SearchContainer;
import app.core.emoji.WebPreviewLoader;
import app.core.jid.StatusBroadcast;
import app.core.registration.SignIn;
import app.core.server.ChatServer;
import app.core.style.status.text.StatusTextStyles;

import com.torvarix.gif_search.GifSearchContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** The text status composer, each job from its Activity's start. */
@RunWith(RobolectricTestRunner.class)
public class TextStatusComposerTest {
    /**
     * Thumbnail bytes handed to WebPreviewLoader with each page, so the preview's thumb view is
     * shown.
     */
    private static final byte[] THUMB = {(byte) 0x89, 'P', 'N', 'G'};
    /**
     * Kept so a test can recreate the screen it opened.
     */
    private ActivityController<TextStatusComposerActivity> controller;

    @Before
    public void setUp() {
        SignIn.signIn("+447700900123");
    }

    private TextStatusComposerActivity open(String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextStatusComposerActivity.class);
        // A null text leaves EXTRA_TEXT out of the intent entirely.
        controller = Robolectric.buildActivity(TextStatusComposerActivity.class, text == null ? intent : intent.putExtra(Intent.EXTRA_TEXT, text)).setup();
        return controller.get();
    }

    private static int background(TextStatusComposerActivity activity) {
        // The cast assumes the window background is a plain ColorDrawable; getColor gives the ARGB
        // int compared with backgroundColors.
        return ((ColorDrawable) shadowOf(activity.getWindow()).getBackgroundDrawable()).getColor();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times with a 10 ms sleep, about five seconds, idling the main looper
        // each time so posted callbacks run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        // Fails the test if the condition is still false when the polls run out.
        assertTrue(condition.getAsBoolean());
    }

    private static boolean keyboardShown() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputMethodManager.class)).isSoftInputVisible();
    }

    private static String lastAnnounced() {
        String text = null;
        for (AccessibilityEvent event : shadowOf(RuntimeEnvironment.getApplication().getSystemService(AccessibilityManager.class)).getSentAccessibilityEvents()) {
            // Keeps the text of the last announcement among all sent events; the result is null if
            // none was sent.
            text = event.getEventType() == AccessibilityEvent.TYPE_ANNOUNCEMENT ? event.getText().get(0).toString() : text;
        }
        return text;
    }

    private static void key(TextStatusComposerActivity activity, int code) {
        // Sends a full down/up press so handlers that act on either phase see it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** @return the search panel's result with the label. */
    private static View row(SearchContainer panel, String label) {
        // Looks for the result list as the first child of the panel's second child and compares
        // each row's text exactly; an absent label fails with the label as the message.
        ViewGroup results = (ViewGroup) ((ViewGroup) panel.getChildAt(1)).getChildAt(0);
        for (int i = 0; i < results.getChildCount(); i++) {
            if (((TextView) results.getChildAt(i)).getText().toString().equals(label)) {
                return results.getChildAt(i);
            }
        }
        throw new AssertionError(label);
    }

    private static ViewGroup popupButtons(TextStatusComposerActivity activity) {
        // Clicks the emoji button to show the popup and returns its first content child; in the
        // tests, child 0 opens the GIF search and child 1 the emoji search.
        activity.emojiPickerButton.performClick();
        return (ViewGroup) ((ViewGroup) activity.emojiPopup.getContentView()).getChildAt(0);
    }

    @Test
    public void opensWithTheSharedTextAndKeepsItsColourOnRecreation() {
        TextStatusComposerActivity composer = open("See https://example.com/page");
        // The shared text is placed in the entry with a trailing space appended.
        assertEquals("See https://example.com/page ", composer.entry.getText().toString());
        assertNull(composer.getSupportActionBar()); // nothing covers the privacy line
        assertTrue(composer.findViewById(R.id.main).getFitsSystemWindows()); // nor the status bar
        assertTrue(composer.sendButton.isEnabled());
        // A new screen starts at colour index 0; one click on the colour button moves to index 1,
        // and recreation keeps it.
        assertEquals(StatusTextStyles.backgroundColors[0], background(composer));
        composer.findViewById(R.id.color_picker_btn).performClick();
        controller.recreate();
        assertEquals(StatusTextStyles.backgroundColors[1], background(controller.get()));
    }

    @Test
    public void colourAndFontStepBothWaysWithWrapAroundAndAnnounceTheirNames() {
        // Announcements are recorded only while the accessibility manager is enabled.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AccessibilityManager.class)).setEnabled(true);
        TextStatusComposerActivity composer = open(null);
        View colour = composer.findViewById(R.id.color_picker_btn);
        // A long click steps back from index 0 and wraps to index 20; the click that follows wraps
        // from 20 forward to 0.
        colour.performLongClick();
        assertEquals(StatusTextStyles.backgroundColors[20], background(composer));
        assertEquals("Polo blue", lastAnnounced());
        colour.performClick();
        assertEquals(StatusTextStyles.backgroundColors[0], background(composer));
        assertEquals("Medium red violet", lastAnnounced());
        // A click moves the font from 0 to 1, serif; two long clicks go back 1 → 0 → 4, wrapping
        // to the last style.
        composer.fontPickerButton.performClick();
        assertEquals(Typeface.SERIF, composer.entry.getTypeface());
        assertEquals("Serif", lastAnnounced());
        composer.fontPickerButton.performLongClick();
        composer.fontPickerButton.performLongClick();
        assertEquals(4, composer.fontStyle);
        assertEquals("Oswald", lastAnnounced());
        // The font button shows its label in the font currently selected for the entry.
        assertEquals(composer.entry.getTypeface(), composer.fontPickerButton.getTypeface());
    }

    @Test
    public void typingEnablesSendAndTheLimitCutsTheTextAsItIsMeasured() {
        TextStatusComposerActivity composer = open(null);
        assertFalse(composer.sendButton.isEnabled());
        composer.entry.setText("Hi");
        assertTrue(composer.sendButton.isEnabled());
        composer.entry.setText(" ");
        // Text that is only whitespace keeps send disabled, like empty text.
        assertFalse(composer.sendButton.isEnabled());
        // 650 letters and a newline (1 + 49) fill the 700; the second newline and the emoji do not fit.
        composer.entry.setText(new String(new char[650]).replace('\0', 'a'));
        composer.entry.append("\n\n😀");
        // 651 = 650 letters + the one newline that fits.
        assertEquals(651, composer.entry.length());
        Dialog limit = ShadowDialog.getLatestDialog();
        assertEquals("A status can hold 700 characters", ((TextView) limit.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aLinkShowsItsPreviewAndCancelHidesIt() throws InterruptedException {
        // Registers a page for this URL so the loader returns its title, description and
        // thumbnail.
        WebPreviewLoader.getInstance().putPage("https://example.com/a", "Example", "An example page", THUMB);
        TextStatusComposerActivity composer = open(null);
        composer.entry.setText("Look https://example.com/a");
        // The preview shows up some time after the text change, so the test polls for it.
        waitFor(() -> composer.linkPreview != null);
        View preview = composer.linkPreviewView;
        assertEquals(View.VISIBLE, composer.linkPreviewContainer.getVisibility());
        assertEquals("Example", ((TextView) preview.findViewById(R.id.title)).getText().toString());
        assertEquals("An example page", ((TextView) preview.findViewById(R.id.description)).getText().toString());
        assertEquals("https://example.com/a", ((TextView) preview.findViewById(R.id.url)).getText().toString());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.thumb).getVisibility());
        // The preview's cancel button hides the whole container.
        preview.findViewById(R.id.cancel).performClick();
        assertEquals(View.GONE, composer.linkPreviewContainer.getVisibility());
        // No page is registered for this URL, so after idling the container stays hidden.
        composer.entry.setText("Look https://example.com/none");
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, composer.linkPreviewContainer.getVisibility());
    }

    @Test
    public void sendRefusesEmptyTextAsksOnceAndStoresAndQueuesTheStatus() throws InterruptedException {
        TextStatusComposerActivity composer = open(null);
        EditorInfo keyboard = new EditorInfo();
        // Fires the entry's IME action, as the keyboard's action key would; with empty text this
        // refuses with a toast.
        composer.entry.onCreateInputConnection(keyboard).performEditorAction(keyboard.imeOptions & EditorInfo.IME_MASK_ACTION);
        assertEquals("Cannot send an empty status", ShadowToast.getTextOfLatestToast());
        // A null description; the stored row only checks the title and the URL.
        WebPreviewLoader.getInstance().putPage("https://example.com/b", "B page", null, THUMB);
        composer.entry.setText("First https://example.com/b");
        waitFor(() -> composer.linkPreview != null);
        // Font style 1 is picked here so the first stored row has font_style 1.
        composer.fontPickerButton.performClick();
        composer.sendButton.performClick();
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Sending status…", ShadowToast.getTextOfLatestToast());
        assertTrue(composer.isFinishing());

        TextStatusComposerActivity second = open("Second");
        second.sendButton.performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(second.isFinishing());
        // Sending a status does not add the status broadcast jid to the chat list.
        assertFalse(ChatListStore.getInstance().hasChat(StatusBroadcast.jid)); // a status is no chat
        // Rows are read in insertion order: the first status, then the second.
        try (Cursor rows = MessageDatabase.get().rawQuery("SELECT chat, text, background_color, text_color, font_style, title, url,"
                + " sender FROM messages ORDER BY _id", null)) {
            assertTrue(rows.moveToNext());
            assertEquals(StatusBroadcast.jid.getRawJid(), rows.getString(0));
            assertEquals("First https://example.com/b", rows.getString(1));
            // Background index 0 is the default, as nothing changed the colour before sending.
            assertEquals(StatusTextStyles.backgroundColors[0], rows.getInt(2));
            assertEquals(-1, rows.getInt(3));
            assertEquals(1, rows.getInt(4));
            assertEquals("B page", rows.getString(5));
            assertEquals("https://example.com/b", rows.getString(6));
            assertEquals("447700900123@s.torvarix.net", rows.getString(7));
            assertTrue(rows.moveToNext());
            assertEquals("Second", rows.getString(1));
            assertFalse(rows.moveToNext());
        }
        // The newest message ChatServer received is the second status.
        int sent = ChatServer.getInstance().receivedMessages.size();
        assertEquals("Second", ((app.core.message.types.TextMessage) ChatServer.getInstance().receivedMessages.get(sent - 1).first).text);
    }

    @Test
    public void theEmojiPopupInsertsAPickAndBackClosesItFirst() {
        TextStatusComposerActivity composer = open(null);
        // The keyboard is up on open; showing the emoji popup hides it.
        assertTrue(keyboardShown());
        popupButtons(composer);
        assertTrue(composer.emojiPopup.isShowing());
        assertFalse(keyboardShown());
        EmojiPicker picker = (EmojiPicker) ((ViewGroup) composer.emojiPopup.getContentView()).getChildAt(1);
        // Picking position 5 in the picker inserts its emoji into the empty entry.
        picker.performItemClick(null, 5, 5);
        assertEquals("👍", composer.entry.getText().toString());
        // Back first closes the popup, leaves the screen running and brings the keyboard back.
        key(composer, KeyEvent.KEYCODE_BACK);
        assertFalse(composer.emojiPopup.isShowing());
        assertFalse(composer.isFinishing());
        assertTrue(keyboardShown());
    }

    @Test
    public void searchPanelsHandAPickToTheEntryAndCloseOnATapOutsideOrBack() {
        // Registers a GIF so the GIF search has a row to pick.
        GifSearchContainer.addGif("Dancing cat", "https://gifs.example/cat.gif");
        TextStatusComposerActivity composer = open(null);
        SearchContainer gifs = composer.findViewById(R.id.gif_search_container);
        // The popup's first button closes the popup and shows the GIF search panel.
        popupButtons(composer).getChildAt(0).performClick();
        assertFalse(composer.emojiPopup.isShowing());
        assertEquals(View.VISIBLE, gifs.getVisibility());
        // Picking a GIF puts its URL into the entry and closes the panel.
        row(gifs, "Dancing cat").performClick();
        assertEquals("https://gifs.example/cat.gif", composer.entry.getText().toString());
        assertFalse(composer.searchPanel.isOpen());

        SearchContainer emoji = composer.findViewById(R.id.emoji_search_container);
        popupButtons(composer).getChildAt(1).performClick();
        emoji.query.setText("fire");
        // Emoji rows read "emoji, two spaces, name"; the pick is added at the end of the entry's
        // text.
        row(emoji, "🔥  fire").performClick();
        assertTrue(composer.entry.getText().toString().endsWith("🔥"));

        popupButtons(composer).getChildAt(1).performClick();
        int[] controls = new int[2];
        composer.controlsView.getLocationOnScreen(controls);
        long now = SystemClock.uptimeMillis();
        // A tap one pixel below the top of the controls view, outside the open panel, closes the
        // panel and hides the emoji container.
        composer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, controls[1] + 1, 0));
        composer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, controls[1] + 1, 0));
        assertFalse(composer.searchPanel.isOpen());
        assertEquals(View.GONE, emoji.getVisibility());

        popupButtons(composer).getChildAt(0).performClick();
        // Back closes the open panel without finishing the screen.
        composer.onBackPressed();
        assertFalse(composer.searchPanel.isOpen());
        assertFalse(composer.isFinishing());
    }

    @Test
    public void aPrintableKeyTypedElsewhereGoesToTheEntry() {
        TextStatusComposerActivity composer = open(null);
        View colour = composer.findViewById(R.id.color_picker_btn);
        // Moves focus away from the entry onto the colour button first.
        colour.setFocusableInTouchMode(true);
        colour.requestFocus();
        assertFalse(composer.entry.hasFocus());
        // The typed X moves focus back to the entry and lands there as a lowercase x.
        key(composer, KeyEvent.KEYCODE_X);
        assertTrue(composer.entry.hasFocus());
        assertEquals("x", composer.entry.getText().toString());
    }
}
