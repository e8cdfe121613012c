/*
 * Robolectric tests that open StorageUsageDetailActivity for one chat and check its header, its
 * per-type rows, the manage/delete selection and what a confirmed deletion leaves behind. setUp
 * delivers two images of 3000 and 1000 bytes, one 5000-byte video and one text message to the chat
 * through ChatServer. open() builds each screen from a fresh calculateUsage of whatever the chat
 * field holds at that moment, so reassigning chat points later calls at another chat. Deletions
 * run on the deletionQueue looper of StorageUsageManager, so tests poll with await, or pause that
 * looper to see the pending state.
 */
package com.torvarix;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.torvarix.MediaGalleryTest.await;
import static com.torvarix.MediaGalleryTest.file;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.core.MediaData;
import app.core.data.ChatMemoryModel;
import app.core.data.StorageUsageManager;
import app.core.jid.UserJid;
import app.core.message.MessageRow;
import app.core.message.types.LinkMessage;
import app.core.message.types.TextMessage;
import app.core.server.ChatServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The storage usage of a chat, each job from StorageUsageDetailActivity opened with the chat and its usage. */
@RunWith(RobolectricTestRunner.class)
public class StorageUsageDetailActivityTest {
    /**
     * Bare digits for the UserJid; the server account and the address book entry take the same
     * number with a leading "+".
     */
    private static final String NUMBER = "15550003001";
    /**
     * Not final: opensWithTheChatAndItsUsage reassigns it, and media() and open() read it at call
     * time.
     */
    private UserJid chat = UserJid.fromString(NUMBER);
    /**
     * Holds the screen open() built last, so a test can recreate it.
     */
    private ActivityController<StorageUsageDetailActivity> controller;
    /**
     * Kept so the delete test can check that deleting images removes the file from disk.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        AddressBook.install();
        ChatServer.getInstance().registerAccount("+" + NUMBER);
        AddressBook.add("Ann Storage", "+" + NUMBER);
        AddressBook.settle();
        // The image sizes sum to 4000 bytes, and with the video's 5000 to the 9000 in the header;
        // the text message adds a count but no size.
        photo = file("photo.jpg", 3000);
        ChatServer.getInstance().deliver(media("i1", MessageRow.IMAGE, photo));
        ChatServer.getInstance().deliver(media("i2", MessageRow.IMAGE, file("photo2.jpg", 1000)));
        ChatServer.getInstance().deliver(media("v1", MessageRow.VIDEO, file("clip.mp4", 5000)));
        // The text message uses the same key form and timestamp as the media messages from
        // media().
        TextMessage text = new TextMessage(new MessageRow.Key(chat, false, "t1"), 1000);
        text.text = "hello";
        ChatServer.getInstance().deliver(text);
    }

    @Test
    public void opensWithTheChatAndItsUsage() throws Exception {
        StorageUsageDetailActivity screen = open();
        View bar = screen.getSupportActionBar().getCustomView();
        assertEquals("Ann Storage", text(bar, R.id.storage_usage_detail_name));
        // 9000 = 3000 + 1000 + 5000.
        assertEquals(size(9000), text(bar, R.id.storage_usage_detail_all_size));
        assertEquals("Images 2 " + size(4000), row(screen, R.id.image_row));
        assertEquals("Video 1 " + size(5000), row(screen, R.id.video_row));
        // The text and location rows hide their size view, so row() returns only the title and the
        // count.
        assertEquals("Text messages 1", row(screen, R.id.text_row));
        assertEquals("Locations 0", row(screen, R.id.locations_row));
        // The new chat gets one image of its own so it has stored usage to open with.
        chat = UserJid.fromString("15550003009"); // not in the address book: shown by its number
        ChatServer.getInstance().deliver(media("i3", MessageRow.IMAGE, file("photo3.jpg", 10)));
        assertEquals("+1 555-000-3009", text(open().getSupportActionBar().getCustomView(), R.id.storage_usage_detail_name));
    }

    @Test
    public void selectionCountsTheCheckedRows() {
        StorageUsageDetailActivity screen = open();
        TextView delete = screen.findViewById(R.id.storage_usage_detail_clear);
        // Entering manage mode checks every type, so the delete button starts at the full 9000.
        screen.findViewById(R.id.storage_usage_detail_manage).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.clear_layout).getVisibility());
        assertEquals("Delete items (" + size(9000) + ")", delete.getText().toString());
        screen.findViewById(R.id.video_row).performClick();
        // Unchecking the video (5000) and the text (no size) leaves 9000 − 5000 = 4000, the
        // images.
        screen.findViewById(R.id.text_row).performClick();
        assertEquals("Delete items (" + size(4000) + ")", delete.getText().toString());
        screen.findViewById(R.id.image_row).performClick();
        // With nothing left checked, the delete button is disabled.
        assertFalse(delete.isEnabled());
        screen.findViewById(R.id.storage_usage_detail_clear_cancel).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.clear_layout).getVisibility());
    }

    @Test
    public void deleteRemovesTheCheckedTypesAndShowsTheNewUsage() {
        StorageUsageDetailActivity screen = open();
        screen.findViewById(R.id.storage_usage_detail_manage).performClick();
        // As in the selection test, these clicks uncheck video and text, so only the images get
        // deleted.
        screen.findViewById(R.id.video_row).performClick();
        screen.findViewById(R.id.text_row).performClick();
        confirmDelete(screen);
        // The deletion finishes off the main thread, so the test polls until the image count reads
        // 0.
        await(() -> text(screen.findViewById(R.id.image_row), R.id.storage_usage_detail_count).equals("0"));
        assertFalse(photo.exists());
        // Only the 5000-byte video is left.
        assertEquals(size(5000), text(screen.getSupportActionBar().getCustomView(), R.id.storage_usage_detail_all_size));
        // recreate() builds a new screen with the same intent, whose extra still holds the old
        // usage, yet the rows show the new one.
        assertEquals("Images 0 " + size(0), row(controller.recreate().get(), R.id.image_row)); // a rotation keeps the new usage
        // Result code 2 when items remain; the result extra carries the usage after deletion: the
        // video and the text, 2 messages.
        assertEquals(2, shadowOf(screen).getResultCode());
        assertEquals(2, ((ChatMemoryModel) shadowOf(screen).getResultIntent().getSerializableExtra("STORAGE_USAGE_CHAT_MEMORY_MODEL")).numberOfMessages);
        assertEquals(getString(R.string.storage_usage_detail_free_up_space), manageText(screen));
    }

    @Test
    public void deletingEverythingClosesTheScreen() {
        StorageUsageDetailActivity screen = open();
        screen.findViewById(R.id.storage_usage_detail_manage).performClick();
        // Nothing is unchecked, so every type goes and the screen finishes with result code 1.
        confirmDelete(screen);
        await(screen::isFinishing);
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals(0, StorageUsageManager.getInstance().calculateUsage(chat).numberOfMessages);
    }

    @Test
    public void aPendingDeletionShowsTheDeletingState() {
        // Pausing this looper keeps the confirmed deletion queued, so the second screen opens
        // while it is still pending.
        shadowOf(StorageUsageManager.getInstance().deletionQueue.getLooper()).pause();
        StorageUsageDetailActivity first = open();
        first.findViewById(R.id.storage_usage_detail_manage).performClick();
        confirmDelete(first);
        StorageUsageDetailActivity second = open();
        assertEquals(getString(R.string.storage_usage_detail_deleting_items), manageText(second));
        assertFalse(second.findViewById(R.id.storage_usage_detail_manage).isEnabled());
        // Unpausing runs the queued deletion; since it deletes everything, either a reset label or
        // a finishing screen passes.
        shadowOf(StorageUsageManager.getInstance().deletionQueue.getLooper()).unPause();
        await(() -> getString(R.string.storage_usage_detail_free_up_space).equals(manageText(second)) || second.isFinishing());
    }

    private StorageUsageDetailActivity open() {
        // The usage is computed when open() runs and is passed as a serializable extra along with
        // the chat's raw jid.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StorageUsageDetailActivity.class)
                .putExtra("STORAGE_USAGE_CHAT_MEMORY_MODEL", StorageUsageManager.getInstance().calculateUsage(chat))
                .putExtra("STORAGE_USAGE_CONTACT_JID", chat.getRawJid());
        // setup() drives the activity through create, start and resume; the controller is kept for
        // recreate().
        return (controller = Robolectric.buildActivity(StorageUsageDetailActivity.class, intent)).setup().get();
    }

    private static void confirmDelete(Activity screen) {
        // The clear button asks for confirmation; the positive button confirms, and idling runs
        // the work it posted.
        screen.findViewById(R.id.storage_usage_detail_clear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Builds "title count", adding " size" only while the size view is visible, e.g. "Locations 0"
     * has no size part.
     */
    private static String row(Activity screen, int id) {
        View row = screen.findViewById(id);
        View size = row.findViewById(R.id.storage_usage_detail_size);
        return text(row, R.id.storage_usage_detail_title) + " " + text(row, R.id.storage_usage_detail_count)
                + (size.getVisibility() == View.VISIBLE ? " " + text(row, R.id.storage_usage_detail_size) : "");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String manageText(Activity screen) {
        return text(screen.findViewById(R.id.storage_usage_detail_manage), R.id.storage_usage_detail_manage_text);
    }

    /**
     * Media message for the chat field's current value; the size it counts comes from the file
     * wrapped in MediaData.
     */
    private LinkMessage media(String id, byte type, File file) {
        LinkMessage message = new LinkMessage(new MessageRow.Key(chat, false, id), 1000);
        message.mediaType = type;
        message.mediaData = new MediaData(file);
        return message;
    }

    /**
     * Formats with the app's own Formatter and locale, so expected strings match what the screen
     * renders.
     */
    private static String size(long bytes) {
        return Formatter.formatFileSize(RuntimeEnvironment.getApplication(), bytes);
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
