/*
 * Drives the media gallery activity for one fixed chat, feeding it document and text messages
 * through the in-process chat server and reading what its documents and links tabs show. open()
 * starts the gallery with the chat's jid, and links() switches to the links tab. Lists fill
 * asynchronously, so row() and await() poll: each round sleeps 10 ms of real time and moves the
 * main looper 100 ms. find() searches the view tree for a visible TextView with exactly the given
 * text, and row() climbs from it to the RecyclerView item. As a result, rows and section headers
 * alike are found by their shown text.
 */
package com.torvarix;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The media gallery's documents and links tabs, each job from MediaGallery opened for a chat. */
@RunWith(RobolectricTestRunner.class)
public class MediaGalleryTest {
    /**
     * Every message is keyed to this chat, and open() passes its raw jid as the "jid" extra, so
     * the gallery lists only what the tests deliver here.
     */
    private static final UserJid CHAT = UserJid.fromString("15550002001");
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * Read once per test instance, so all message times in a test, and the date sections built
     * from them, are measured from the same moment.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        // Marks external storage as mounted before each test. file() writes into the app's
        // external files directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void documentsAreListedUnderDateSections() throws Exception {
        // Three documents. "Annual report" is 1 day old with 12 pages and a 2048-byte file.
        // notes.txt is 400 days old, untitled and without a file. The third has no title or name
        // and is 3 days old.
        document("d1", "Annual report", "report.pdf", 12, now - DAY, file("report.pdf", 2048));
        document("d2", null, "notes.txt", 0, now - 400 * DAY, null);
        document("d3", null, null, 0, now - 3 * DAY, null);
        MediaGallery gallery = open();
        View row = row(gallery, "Annual report");
        // A document with a file shows its size. The page count and an upper-case type taken from
        // the name are also expected.
        assertEquals(View.VISIBLE, text(row, R.id.size).getVisibility());
        assertEquals("12 pages", text(row, R.id.info).getText().toString());
        assertEquals("PDF", text(row, R.id.type).getText().toString());
        // With no title, the file name stands in. Without a file, the size row is GONE, and the
        // date text is expected to be empty.
        View old = row(gallery, "notes.txt");
        assertEquals(View.GONE, text(old, R.id.size).getVisibility());
        assertEquals("TXT", text(old, R.id.type).getText().toString());
        assertEquals("", text(old, R.id.date).getText().toString());
        // The untitled, unnamed document shows "Untitled document". The sections expected are
        // "Recent" and "Last week" for the 1- and 3-day-old ones, plus the four-digit year of the
        // 400-day-old one, formatted in the default time zone.
        for (String shown : new String[] {"Untitled document", "Recent", "Last week", new SimpleDateFormat("yyyy").format(now - 400 * DAY)}) {
            assertNotNull(row(gallery, shown));
        }
    }

    @Test
    public void noDocumentsOrLinksShowTheEmptyViews() {
        // A text without a link is neither a document nor a link, so both tabs must end up empty.
        ChatServer.getInstance().deliver(text("t1", "no link"));
        MediaGallery gallery = open();
        // Both tab fragments are found by tag straight after open(), before the links tab is
        // chosen. An empty list shows android.R.id.empty and hides the grid.
        View documents = gallery.getSupportFragmentManager().findFragmentByTag("documents").getView();
        await(() -> documents.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, documents.findViewById(R.id.grid).getVisibility());
        View links = gallery.getSupportFragmentManager().findFragmentByTag("links").getView();
        await(() -> links.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void documentSearchReloadsAndHighlights() {
        document("d1", "Annual report", "a.pdf", 0, now, null);
        document("d2", "Menu", "b.pdf", 0, now, null);
        MediaGallery gallery = open();
        ((EditText) gallery.findViewById(R.id.search)).setText("report");
        // A search reloads asynchronously, so the test waits for "Menu" to vanish before checking
        // that the match's title carries exactly one highlight.
        await(() -> find(gallery.findViewById(R.id.gallery_container), "Menu") == null);
        assertHighlighted(row(gallery, "Annual report"), R.id.title);
        ((EditText) gallery.findViewById(R.id.search)).setText("");
        // Clearing the search brings back the row that was filtered out.
        assertNotNull(row(gallery, "Menu"));
    }

    @Test
    public void documentTapOpensTheFileOrTogglesTheSelection() throws Exception {
        document("d1", "Report", "r.pdf", 0, now, file("r.pdf", 10));
        document("d2", "Missing", "m.pdf", 0, now, null);
        MediaGallery gallery = open();
        // A document with a file opens through a VIEW intent of type application/pdf with a
        // content: URI.
        row(gallery, "Report").performClick();
        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " application/pdf content", opened.getAction() + " " + opened.getType() + " " + opened.getData().getScheme());
        // Tapping a document with no file shows the cannot-open toast instead of starting
        // anything.
        row(gallery, "Missing").performClick();
        assertEquals(gallery.getString(R.string.cannot_open_document), ShadowToast.getTextOfLatestToast());
        // A long click starts selection. From then on, a plain tap on Report adds it to the
        // selection instead of opening it, and a long click on Report takes it out again.
        row(gallery, "Missing").performLongClick();
        row(gallery, "Report").performClick();
        await(() -> row(gallery, "Report").isSelected() && row(gallery, "Missing").isSelected());
        row(gallery, "Report").performLongClick();
        await(() -> !row(gallery, "Report").isSelected());
        // None of the taps made during selection started an activity.
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void aNewDocumentReloadsTheList() {
        MediaGallery gallery = open();
        // Delivered after the gallery is open; the list must reload and show it without reopening.
        document("d1", "Late arrival", "l.pdf", 0, now, null);
        assertNotNull(row(gallery, "Late arrival"));
    }

    @Test
    public void linksAreListedOnePerLink() {
        // One message with two links gives two rows. The title, description and thumbnail appear
        // only on the first link's row, which shows "Example\nAn example page". The second row
        // shows its raw URL.
        TextMessage message = text("t1", "see https://example.com/a and http://other.org/b");
        message.title = "Example";
        message.description = "An example page";
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        message.thumbnail = png.toByteArray();
        ChatServer.getInstance().deliver(message);
        MediaGallery gallery = links(open());
        View first = row(gallery, "Example\nAn example page");
        // The url field shows only the host of each link.
        assertEquals("example.com", text(first, R.id.url).getText().toString());
        View second = row(gallery, "http://other.org/b");
        assertEquals("other.org", text(second, R.id.url).getText().toString());
        // The thumbnail bytes decode into a BitmapDrawable on the first row. The second row falls
        // back to the ic_link drawable.
        await(() -> ((ImageView) first.findViewById(R.id.thumb)).getDrawable() instanceof BitmapDrawable);
        assertEquals(R.drawable.ic_link, shadowOf(((ImageView) second.findViewById(R.id.thumb)).getDrawable()).getCreatedFromResId());
        assertNotNull(row(gallery, "Recent"));
    }

    @Test
    public void linkTapsOpenTheBrowserOrTheChatOrToggleTheSelection() {
        ChatServer.getInstance().deliver(text("t1", "www.example.com"));
        MediaGallery gallery = links(open());
        row(gallery, "www.example.com").performClick();
        assertEquals("http://www.example.com", shadowOf(gallery).getNextStartedActivity().getDataString());
        // Tapping the message part of the row opens Conversation for this chat, with its raw jid
        // in the "jid" extra.
        row(gallery, "View message").findViewById(R.id.message_text_holder).performClick();
        Intent chat = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Conversation.class.getName(), chat.getComponent().getClassName());
        assertEquals(CHAT.getRawJid(), chat.getStringExtra("jid"));
        // As with documents, a long click selects the row and a later plain tap deselects it, and
        // neither starts an activity.
        row(gallery, "View message").performLongClick();
        await(() -> row(gallery, "View message").isSelected());
        row(gallery, "View message").performClick();
        await(() -> !row(gallery, "View message").isSelected());
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void linkSearchAndNewMessagesReloadTheList() {
        ChatServer.getInstance().deliver(text("t1", "menu at https://food.example.com"));
        ChatServer.getInstance().deliver(text("t2", "tickets at https://show.example.com"));
        MediaGallery gallery = links(open());
        ((EditText) gallery.findViewById(R.id.search)).setText("menu");
        // The search reloads asynchronously, so the test waits until the non-matching link is
        // gone. Then exactly one highlight must sit in the matching row's message text.
        await(() -> find(gallery.findViewById(R.id.gallery_container), "https://show.example.com") == null);
        assertHighlighted(row(gallery, "https://food.example.com"), R.id.message_text);
        ((EditText) gallery.findViewById(R.id.search)).setText("");
        assertNotNull(row(gallery, "https://show.example.com"));
        // A message delivered while the gallery is open, with the search already cleared, must
        // appear in the links list.
        ChatServer.getInstance().deliver(text("t3", "menu again at https://more.example.com"));
        assertNotNull(row(gallery, "https://more.example.com"));
    }

    /**
     * setup() takes the activity through create, start and resume. The jid goes in as its raw
     * string form.
     */
    private static MediaGallery open() {
        return Robolectric.buildActivity(MediaGallery.class, new Intent().putExtra("jid", CHAT.getRawJid())).setup().get();
    }

    /**
     * Returns the same gallery so a call can chain as links(open()).
     */
    private static MediaGallery links(MediaGallery gallery) {
        gallery.findViewById(R.id.links_tab).performClick();
        return gallery;
    }

    /**
     * The MIME type follows the file name: null or ".pdf" gives application/pdf, anything else
     * text/plain. So the nameless document in the dates test counts as a PDF. The file may be
     * null, for a document with nothing on disk.
     */
    private static void document(String id, String title, String fileName, int pages, long time, File file) {
        DocumentMessage message = new DocumentMessage(new MessageRow.Key(CHAT, false, id), time);
        message.title = title;
        message.fileName = fileName;
        message.mimeType = fileName == null || fileName.endsWith(".pdf") ? "application/pdf" : "text/plain";
        message.pageCount = pages;
        message.mediaData = new MediaData(file);
        ChatServer.getInstance().deliver(message);
    }

    /**
     * Built but not delivered, so callers can set link preview fields first and then deliver it
     * themselves.
     */
    private TextMessage text(String id, String text) {
        TextMessage message = new TextMessage(new MessageRow.Key(CHAT, false, id), now);
        message.text = text;
        return message;
    }

    /**
     * Writes size zero bytes under the given name in the app's external files directory and
     * returns that file.
     */
    static File file(String name, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /**
     * Exactly one background-colour span means the single search match in that text is
     * highlighted.
     */
    private static void assertHighlighted(View row, int id) {
        Spanned text = (Spanned) text(row, id).getText();
        assertEquals(1, text.getSpans(0, text.length(), BackgroundColorSpan.class).length);
    }

    /**
     * await() fails first if the text never appears. After that, the loop climbs until the parent
     * is the RecyclerView, so the returned view is the whole item and can be clicked, long-clicked
     * or checked for selection.
     */
    private static View row(MediaGallery gallery, String text) {
        ViewGroup container = gallery.findViewById(R.id.gallery_container);
        await(() -> find(container, text) != null);
        View view = find(container, text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static TextView text(View row, int id) {
        return row.findViewById(id);
    }

    /**
     * Depth-first: the view itself is checked first, then its children in order, stopping at the
     * first match. A view that is not VISIBLE returns null, so nothing inside a hidden subtree is
     * ever found. This is how the searches can wait for a filtered row to disappear.
     */
    private static View find(View view, String text) {
        View found = view instanceof TextView && text.equals(((TextView) view).getText().toString()) ? view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount() && found == null; i++) {
            found = find(((ViewGroup) view).getChildAt(i), text);
        }
        return view.getVisibility() == View.VISIBLE ? found : null;
    }

    /**
     * Up to 300 rounds, each sleeping 10 ms of real time and then running 100 ms of main-looper
     * time. That allows about 3 s of real time and 30 s of simulated time. An interrupt becomes an
     * AssertionError, and the final assertTrue fails the test if the condition still does not
     * hold.
     */
    static void await(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }
}
