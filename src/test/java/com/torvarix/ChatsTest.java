/*
 * Tests the home chats list, the archived chats screen and the live location privacy screen
 * against the in-process ChatServer and LiveLocationManager singletons. setUp resets both before
 * each test by turning the archive setting off, stopping all sharing and reinstalling the
 * AddressBook fixture. Test data comes from contact, which registers an account and its
 * address-book entry, and chat, which adds a delivered message and an archive flag. Screens are
 * then built by Robolectric and checked by rendering adapter rows through text. Because the
 * singletons outlive each screen, later server changes reach screens already open; settle polls
 * the main looper where results come back from other threads.
 */
package com.torvarix;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import app.core.jid.UserJid;
import app.core.location.LiveLocationManager;
import app.core.message.MessageRow;
import app.core.server.ChatServer;
import app.core.settings.AppPreferences;

import com.torvarix.youbasha.ui.YoSettings.AllSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The chats list on the home, the archived chats screen and the live location privacy screen, each job from its start. */
@RunWith(RobolectricTestRunner.class)
public class ChatsTest {
    /**
     * Both singletons keep state across tests, which is why setUp resets them every time.
     */
    private final ChatServer server = ChatServer.getInstance();
    private final LiveLocationManager sharing = LiveLocationManager.getInstance();

    @Before
    public void setUp() {
        // Granted before every test, so no test meets fine location as denied.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        server.setArchiveSettingEnabled(false);
        sharing.stopAllSharing();
        AddressBook.install();
    }

    /** An account that is in the address book under the name. */
    private UserJid contact(String name, String number) {
        UserJid jid = server.registerAccount(number);
        // settle follows add so the entry is in place before the caller opens a screen that shows
        // the name.
        AddressBook.add(name, number);
        AddressBook.settle();
        return jid;
    }

    /** A chat that the contact started with a message; archived on another device when asked. */
    private UserJid chat(String name, String number, String text, boolean archived) {
        UserJid jid = contact(name, number);
        MessageRow message = new MessageRow(new MessageRow.Key(jid, false, number), System.currentTimeMillis());
        message.text = text;
        server.deliver(message);
        // Called for every chat, with false as well as true, so the archive flag is set either
        // way.
        server.archiveChat(jid, archived);
        return jid;
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.conversations_list);
    }

    /**
     * Asks the adapter for a fresh view of the position rather than a laid-out child, so a row can
     * be checked even if the list has not drawn it.
     */
    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void homeListsTheChatsThatAreNotArchived() {
        chat("Ann Home", "+15550002001", "Hello", false);
        chat("Bob Home", "+15550002002", "Archived one", true);
        ListView list = list(Robolectric.setupActivity(HomeActivity.class));
        // The adapter is expected to hold one row besides the chats, so one unarchived chat out of
        // two gives a count of 2.
        assertEquals(1, list.getAdapter().getCount() - 1);
        assertEquals("Ann Home", text(list, 0, R.id.name));
        assertEquals("Hello", text(list, 0, R.id.last_message));
        assertFalse(text(list, 0, R.id.date).isEmpty());
    }

    @Test
    public void archivedChatsOpenWithTitleUpArrowAndOneFragment() {
        chat("Cat One", "+15550002011", "One", true);
        chat("Dan Two", "+15550002012", "Two", true);
        chat("Eve Three", "+15550002013", "Three", false);
        ActivityController<ArchivedConversationsActivity> controller = Robolectric.buildActivity(ArchivedConversationsActivity.class).setup();
        // After recreate the fragment count must still be 1, so the restored fragment is reused
        // and no second one is added.
        controller.recreate();
        ArchivedConversationsActivity activity = controller.get();
        assertEquals("Archived chats", activity.getTitle().toString());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        ListView list = list(activity);
        // Two archived chats out of three, plus the extra row, give a count of 3; position 1 is
        // expected to show the text Two.
        assertEquals(2, list.getAdapter().getCount() - 1);
        assertEquals("Two", text(list, 1, R.id.last_message));
    }

    private ArchivedConversationsFragment archived(ArchivedConversationsActivity activity) {
        return (ArchivedConversationsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void upArrowClosesTheArchivedScreen() {
        chat("Fay Up", "+15550002021", "One", true);
        ArchivedConversationsActivity activity = Robolectric.setupActivity(ArchivedConversationsActivity.class);
        // android.R.id.home is the id the up arrow is reported under as a menu item.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchKeepsFilteringTheArchivedList() throws InterruptedException {
        chat("Ann One", "+15550002031", "One", true);
        chat("Bob Two", "+15550002132", "Two", true);
        ArchivedConversationsActivity activity = Robolectric.setupActivity(ArchivedConversationsActivity.class);
        ArchivedConversationsFragment fragment = archived(activity);
        // Android's Filter does its filtering on a worker thread and posts the result back, hence
        // settle before each check.
        fragment.adapter.filter.filter("ann");
        settle(() -> fragment.conversations.size() == 1);
        // Both chats arrive after the query is set: the third matches "ann" and the fourth does
        // not, so the count grows from 1 to 2 only if the filter is applied again to new chats.
        chat("Ann Three", "+15550002133", "Three", true);
        chat("Bo Four", "+15550002033", "Four", true);
        settle(() -> fragment.conversations.size() == 2);
        assertEquals("Three", text(list(activity), 1, R.id.last_message));
    }

    private static void settle(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of a 10 ms sleep and a main-looper idle, so about 5 seconds at most for
        // posted results to be delivered; the assert after the loop fails the test if the
        // condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void archivedScreenClosesWhenNoArchivedChatIsLeft() {
        UserJid jid = chat("Gil Last", "+15550002041", "One", true);
        ArchivedConversationsActivity activity = Robolectric.setupActivity(ArchivedConversationsActivity.class);
        assertFalse(activity.isFinishing());
        server.archiveChat(jid, false);
        // Unarchiving the only archived chat on the server must reach the open screen; idle runs
        // the posted update, after which the screen must be finishing.
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void educationRowShowsWhileTheSettingIsOnUntilCancelled() {
        chat("Hal Edu", "+15550002051", "One", true);
        // With the archive setting off, the fragment builds no education row at all.
        assertNull(archived(Robolectric.setupActivity(ArchivedConversationsActivity.class)).educationRow);
        server.setArchiveSettingEnabled(true);
        ArchivedConversationsActivity activity = Robolectric.setupActivity(ArchivedConversationsActivity.class);
        View row = archived(activity).educationRow;
        assertEquals(View.VISIBLE, row.getVisibility());
        row.findViewById(R.id.show_in_settings).performClick();
        assertEquals(AllSettings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Cancel hides the row and stores false under the education key, so a fresh screen builds
        // no row even though the setting is still on.
        row.findViewById(R.id.cancel).performClick();
        assertEquals(View.GONE, row.getVisibility());
        assertFalse(AppPreferences.getInstance().prefs.getBoolean("show_ignore_archived_chats_settings_education", true));
        assertNull(archived(Robolectric.setupActivity(ArchivedConversationsActivity.class)).educationRow);
    }

    private static String row(LiveLocationPrivacyActivity activity, int index, int id) {
        // index + 1 because the first share row is expected at list position 1, not 0.
        return text(activity.listView, index + 1, id);
    }

    @Test
    public void liveLocationListsTheSharesWithNameAvatarAndTimeLeft() throws InterruptedException {
        UserJid ann = contact("Ann Live", "+15550002061");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 bitmap compressed to PNG gives real image bytes as the contact's photo.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.setPhoto(ann, png.toByteArray());
        // Durations are in milliseconds: 15 * 60000 is 15 minutes, and 61 * 60000 is 61 minutes,
        // which the row must read as "2 hours left".
        sharing.startSharing(ann, 15 * 60000);
        sharing.startSharing(server.registerAccount("+15550002062"), 61 * 60000);
        LiveLocationPrivacyActivity activity = Robolectric.setupActivity(LiveLocationPrivacyActivity.class);
        assertEquals("Sharing live location with 2 chats", activity.titleView.getText().toString());
        assertEquals("Ann Live", row(activity, 0, R.id.name));
        assertEquals("15 minutes left", row(activity, 0, R.id.time_left));
        assertEquals("2 hours left", row(activity, 1, R.id.time_left));
        assertEquals(View.GONE, activity.notSharingView.getVisibility());
        // getChildAt(1) is the first share's laid-out row; its avatar is set later, so settle
        // waits until it has a drawable.
        ImageView avatar = activity.listView.getChildAt(1).findViewById(R.id.avatar);
        settle(() -> avatar.getDrawable() != null);
    }

    @Test
    public void liveLocationFollowsTheSharesAsTheyStartAndEnd() {
        LiveLocationPrivacyActivity activity = Robolectric.setupActivity(LiveLocationPrivacyActivity.class);
        assertEquals(View.VISIBLE, activity.notSharingView.getVisibility());
        assertEquals(View.GONE, activity.listView.getVisibility());
        UserJid jid = server.registerAccount("+15550002071");
        // Started while the screen is open; the list must show it at once, with no idling.
        sharing.startSharing(jid, 60000);
        assertEquals(1, activity.sharingContacts.size());
        assertEquals(View.VISIBLE, activity.listView.getVisibility());
        assertTrue(server.isLiveLocationShared(jid));
        // Idling one minute lets the 60000 ms share run out, so the screen must fall back to the
        // not-sharing view and the server must stop reporting it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(View.VISIBLE, activity.notSharingView.getVisibility());
        assertFalse(server.isLiveLocationShared(jid));
    }

    @Test
    public void tappingAShareOpensItsChat() {
        UserJid jid = server.registerAccount("+15550002081");
        sharing.startSharing(jid, 60000);
        LiveLocationPrivacyActivity activity = Robolectric.setupActivity(LiveLocationPrivacyActivity.class);
        // Position 1 is the single share's row; the click must start Conversation with the share's
        // raw jid in the "jid" extra.
        activity.listView.performItemClick(null, 1, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Conversation.class.getName(), intent.getComponent().getClassName());
        assertEquals(jid.getRawJid(), intent.getStringExtra("jid"));
    }

    @Test
    public void stopSharingAsksThenEndsEveryShare() {
        UserJid ann = server.registerAccount("+15550002091");
        sharing.startSharing(ann, 60000);
        sharing.startSharing(server.registerAccount("+15550002092"), 60000);
        LiveLocationPrivacyActivity activity = Robolectric.setupActivity(LiveLocationPrivacyActivity.class);
        activity.stopSharingButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Stop sharing your live location?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The dialog only asks: both shares must still be there until the positive button is
        // pressed.
        assertEquals(2, activity.sharingContacts.size());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.notSharingView.getVisibility());
        assertTrue(sharing.getSharingContacts().isEmpty());
        assertFalse(server.isLiveLocationShared(ann));
    }

    @Test
    public void bottomBarIsRaisedWhileTheListCanScrollFurther() {
        for (int i = 0; i < 12; i++) {
            // Twelve shares, each on its own number, so the list has more rows than fit.
            sharing.startSharing(server.registerAccount("+155500021" + (10 + i)), 60000);
        }
        LiveLocationPrivacyActivity activity = Robolectric.setupActivity(LiveLocationPrivacyActivity.class);
        shadowOf(getMainLooper()).idle();
        float raised = activity.getResources().getDimension(R.dimen.settings_bottom_button_elevation);
        assertEquals(raised, activity.bottomButtonContainer.getElevation(), 0);
        // Position 13 lies past the twelfth share at position 12; once the list is at its end, the
        // bar's elevation must drop to 0.
        activity.listView.setSelection(13);
        shadowOf(getMainLooper()).idle();
        assertEquals(0, activity.bottomButtonContainer.getElevation(), 0);
    }
}
