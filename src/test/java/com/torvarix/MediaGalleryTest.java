package com.torvarix;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.MediaData;
import app.core.jid.UserJid;
import app.core.message.MessageRow;
import app.core.message.types.DocumentMessage;
import app.core.message.types.TextMessage;
import app.core.server.ChatServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The media gallery's documents and links tabs, each job from MediaGallery opened for a chat. */
@RunWith(RobolectricTestRunner.class)
public class MediaGalleryTest {
    private static final UserJid CHAT = UserJid.fromString("15550002001");
    private static final long DAY = 24 * 3600 * 1000L;
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void documentsAreListedUnderDateSections() throws Exception {
        document("d1", "Annual report", "report.pdf", "application/pdf", 12, now - DAY, file("report.pdf", 2048));
        document("d2", null, "notes.txt", "text/plain", 0, now - 400 * DAY, null);
        document("d3", null, null, null, 0, now - 3 * DAY, null);
        MediaGallery gallery = open();
        View row = row(gallery, "Annual report");
        assertEquals(View.VISIBLE, text(row, R.id.size).getVisibility());
        assertEquals("12 pages", text(row, R.id.info).getText().toString());
        assertEquals("PDF", text(row, R.id.type).getText().toString());
        assertFalse(text(row, R.id.date).getText().toString().isEmpty());
        View old = row(gallery, "notes.txt");
        assertEquals(View.GONE, text(old, R.id.size).getVisibility());
        assertEquals("TXT", text(old, R.id.type).getText().toString());
        assertEquals("", text(old, R.id.date).getText().toString());
        assertNotNull(row(gallery, "Untitled document"));
        assertNotNull(row(gallery, "Recent"));
        assertNotNull(row(gallery, "Last week"));
        assertNotNull(row(gallery, new java.text.SimpleDateFormat("yyyy").format(now - 400 * DAY)));
    }

    @Test
    public void noDocumentsShowTheEmptyView() throws Exception {
        MediaGallery gallery = open();
        View tab = gallery.getSupportFragmentManager().findFragmentByTag("documents").getView();
        await(() -> tab.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab.findViewById(R.id.grid).getVisibility());
    }

    @Test
    public void searchReloadsAndHighlights() throws Exception {
        document("d1", "Annual report", "a.pdf", "application/pdf", 0, now, null);
        document("d2", "Menu", "b.pdf", "application/pdf", 0, now, null);
        MediaGallery gallery = open();
        ((EditText) gallery.findViewById(R.id.search)).setText("report");
        await(() -> find(gallery.findViewById(R.id.gallery_container), "Menu") == null);
        CharSequence title = ((TextView) row(gallery, "Annual report").findViewById(R.id.title)).getText();
        assertEquals(1, ((Spanned) title).getSpans(0, title.length(), BackgroundColorSpan.class).length);
    }

    @Test
    public void tapOpensTheFileAndSelectionToggles() throws Exception {
        document("d1", "Report", "r.pdf", "application/pdf", 0, now, file("r.pdf", 10));
        document("d2", "Missing", "m.pdf", "application/pdf", 0, now, null);
        MediaGallery gallery = open();
        row(gallery, "Report").performClick();
        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/pdf", opened.getType());
        assertEquals("content", opened.getData().getScheme());
        row(gallery, "Missing").performClick();
        assertEquals(gallery.getString(R.string.cannot_open_document), ShadowToast.getTextOfLatestToast());
        row(gallery, "Missing").performLongClick();
        await(() -> row(gallery, "Missing").isSelected());
        row(gallery, "Report").performClick();
        await(() -> row(gallery, "Report").isSelected());
        assertNull(shadowOf(gallery).getNextStartedActivity());
        row(gallery, "Report").performLongClick();
        await(() -> !row(gallery, "Report").isSelected());
    }

    @Test
    public void newDocumentReloadsTheList() throws Exception {
        MediaGallery gallery = open();
        document("d1", "Late arrival", "l.pdf", "application/pdf", 0, now, null);
        assertNotNull(row(gallery, "Late arrival"));
    }

    @Test
    public void linksAreListedOnePerLink() throws Exception {
        TextMessage message = text("t1", "see https://example.com/a and http://other.org/b", now);
        message.title = "Example";
        message.description = "An example page";
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        message.thumbnail = png.toByteArray();
        ChatServer.getInstance().deliver(message);
        ChatServer.getInstance().deliver(text("t2", "no link", now));
        MediaGallery gallery = links(open());
        View first = row(gallery, "Example\nAn example page");
        assertEquals("example.com", text(first, R.id.url).getText().toString());
        View second = row(gallery, "http://other.org/b");
        assertEquals("other.org", text(second, R.id.url).getText().toString());
        await(() -> ((ImageView) first.findViewById(R.id.thumb)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        await(() -> shadowOf(((ImageView) second.findViewById(R.id.thumb)).getDrawable()).getCreatedFromResId() == R.drawable.ic_link);
        assertNotNull(row(gallery, "Recent"));
    }

    @Test
    public void noLinksShowTheEmptyView() throws Exception {
        ChatServer.getInstance().deliver(text("t1", "no link", now));
        MediaGallery gallery = links(open());
        View tab = gallery.getSupportFragmentManager().findFragmentByTag("links").getView();
        await(() -> tab.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void linkTapsOpenTheBrowserOrTheChatAndSelect() throws Exception {
        ChatServer.getInstance().deliver(text("t1", "www.example.com", now));
        MediaGallery gallery = links(open());
        row(gallery, "www.example.com").performClick();
        assertEquals("http://www.example.com", shadowOf(gallery).getNextStartedActivity().getDataString());
        View row = row(gallery, "View message");
        row.findViewById(R.id.message_text_holder).performClick();
        Intent chat = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Conversation.class.getName(), chat.getComponent().getClassName());
        assertEquals(CHAT.getRawJid(), chat.getStringExtra("jid"));
        row.performLongClick();
        await(() -> row(gallery, "View message").isSelected());
        row(gallery, "View message").performClick();
        await(() -> !row(gallery, "View message").isSelected());
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void linkSearchAndNewMessagesReloadTheList() throws Exception {
        ChatServer.getInstance().deliver(text("t1", "menu at https://food.example.com", now));
        ChatServer.getInstance().deliver(text("t2", "tickets at https://show.example.com", now));
        MediaGallery gallery = links(open());
        ((EditText) gallery.findViewById(R.id.search)).setText("menu");
        await(() -> find(gallery.findViewById(R.id.gallery_container), "https://show.example.com") == null);
        CharSequence text = ((TextView) row(gallery, "https://food.example.com").findViewById(R.id.message_text)).getText();
        assertEquals(1, ((Spanned) text).getSpans(0, text.length(), BackgroundColorSpan.class).length);
        ChatServer.getInstance().deliver(text("t3", "menu again at https://more.example.com", now));
        assertNotNull(row(gallery, "https://more.example.com"));
    }

    private static MediaGallery links(MediaGallery gallery) {
        gallery.findViewById(R.id.links_tab).performClick();
        idle();
        return gallery;
    }

    private static TextMessage text(String id, String text, long time) {
        TextMessage message = new TextMessage(new MessageRow.Key(CHAT, false, id), time);
        message.text = text;
        return message;
    }

    private MediaGallery open() {
        MediaGallery gallery = Robolectric.buildActivity(MediaGallery.class, new Intent().putExtra("jid", CHAT.getRawJid())).setup().get();
        idle();
        return gallery;
    }

    private static void document(String id, String title, String fileName, String mime, int pages, long time, File file) {
        DocumentMessage message = new DocumentMessage(new MessageRow.Key(CHAT, false, id), time);
        message.title = title;
        message.fileName = fileName;
        message.mimeType = mime;
        message.pageCount = pages;
        message.mediaData = new MediaData(file);
        ChatServer.getInstance().deliver(message);
    }

    private static File file(String name, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** @return the row of the visible tab that shows the text, once it does. */
    private static View row(MediaGallery gallery, String text) {
        ViewGroup container = gallery.findViewById(R.id.gallery_container);
        await(() -> find(container, text) != null);
        View view = find(container, text);
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static TextView text(View row, int id) {
        return row.findViewById(id);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        } else if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void idle() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
    }
}
