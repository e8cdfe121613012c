/*
 * Tests the screen that shows one saved contact. The fixture address book holds Ann, whose numbers
 * have accounts, and Bo, who has none. Each test opens the screen on a lookup uri, with optional
 * jid and phone extras. Helpers wait for the screen's background photo task and pick rows from its
 * phone list. The tests cover the name, the status with its relative time, the phone rows, the
 * photo and common groups, refresh on a store change, closing on delete, the edit menu, the chat,
 * call and invite actions of each row, and the business card.
 */
package com.torvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.ContactManager;
import app.core.jid.GroupJid;
import app.core.jid.UserJid;
import app.core.registration.SignIn;
import app.core.server.ChatServer;
import app.core.system.ServerTime;
import app.core.voip.CallActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AddContactResultActivityTest {
    private final UserJid ann = UserJid.fromString("+442079460201");
    private final UserJid annWork = UserJid.fromString("+442079460202");
    /**
     * Kept so a test can change Ann's status on the server and check that the screen follows.
     */
    private ChatServer.Account annAccount;

    /** The address book: contact 1 "Ann" (three numbers, two the same), contact 2 "Bo" (no account). */
    @Before
    public void fill() {
        SignIn.signIn("+447700900000");
        annAccount = ChatServer.getInstance().getAccount(ChatServer.getInstance().registerAccount("+442079460201"));
        annAccount.status = "At work";
        // The status is timestamped two minutes back, so the relative time reads 2 minutes ago.
        annAccount.statusTimestamp = System.currentTimeMillis() - 120000;
        ChatServer.getInstance().registerAccount("+442079460202");
        AddressBook.install();
        // Ann's second and third numbers are the same number in national and bare form, so the
        // screen is expected to show two rows, not three.
        AddressBook.add("Ann", "+44 20 7946 0201", "020 7946 0202", "2079460202");
        AddressBook.add("Bo", "+44 20 7946 0209");
        AddressBook.settle();
    }

    /**
     * Builds the intent the add-contact screen returns. The uri is always set; jid and phone are
     * set only when a jid is given, with phone being + followed by the jid's user part. It then
     * waits for the photo task.
     */
    private static AddContactResultActivity open(long id, UserJid jid) {
        Intent intent = new Intent().putExtra("uri", AddressBook.lookupUri(id));
        if (jid != null) {
            intent.putExtra("jid", jid.getRawJid()).putExtra("phone", "+" + jid.user);
        }
        AddContactResultActivity activity = Robolectric.buildActivity(AddContactResultActivity.class, intent).setup().get();
        settle(activity);
        return activity;
    }

    /**
     * Idles the main looper until the photo task reports FINISHED or ten seconds pass.
     */
    private static void settle(AddContactResultActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        long end = System.currentTimeMillis() + 10000;
        while (activity.photoTask.getStatus() != AsyncTask.Status.FINISHED && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static View row(AddContactResultActivity activity, int index) {
        return ((ViewGroup) activity.findViewById(R.id.other_phones_container)).getChildAt(index);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheContactWithItsNumbersAndStatus() {
        AddContactResultActivity activity = open(1, ann);
        assertEquals("Ann", text(activity.layout, R.id.conversation_contact_name));
        assertEquals("At work", text(activity.layout, R.id.status));
        assertEquals("2 minutes ago", text(activity.layout, R.id.status_info));
        // Shifting ServerTime's offset by a minute and running five seconds of looper time must
        // change the text to 3 minutes ago without reopening the screen. The offset is reset
        // afterwards.
        ServerTime.getInstance().offset -= 60000;
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals("3 minutes ago", text(activity.layout, R.id.status_info));
        ServerTime.getInstance().offset = 0;
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.other_phones_container)).getChildCount());
        // The first row shows the number as it was stored, with the Mobile label the test provider
        // gives every phone.
        assertEquals("+44 20 7946 0201", text(row(activity, 0), R.id.title_tv));
        assertEquals("Mobile", text(row(activity, 0), R.id.subtitle_tv));
        // The second row, Ann's work number with an account, has a call button and no invite
        // button.
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.secondary_action_btn).getVisibility());
        assertEquals(null, row(activity, 1).findViewById(R.id.invite));
    }

    @Test
    public void photoAndGroupsInCommonLoadInTheBackground() throws Exception {
        // The server photo is a 4x4 PNG, yet the assertion expects the shown bitmap to be 640
        // wide.
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        ChatServer.getInstance().setPhoto(ann, png.toByteArray());
        GroupJid team = GroupJid.fromString("team@g.torvarix.net");
        ChatServer.getInstance().addGroup(team, "Team", ann, ContactManager.getInstance().selfJid);
        // A change notification makes the sync fetch the photo and the group before the screen
        // opens.
        AddressBook.changed();
        AddressBook.settle();
        AddContactResultActivity activity = open(1, ann);
        assertEquals(640, ((BitmapDrawable) activity.photoView.getDrawable()).getBitmap().getWidth());
        assertEquals("1", text(activity.layout, R.id.groups_info));
        // Position 1 is expected to be the Team group; tapping it starts a chat whose jid extra is
        // the group's.
        activity.getListView().performItemClick(null, 1, 0);
        assertEquals(team.getRawJid(), shadowOf(activity).getNextStartedActivity().getStringExtra("jid"));
    }

    @Test
    public void refreshesOnStoreChangeAndClosesWhenTheEntryIsDeleted() {
        AddContactResultActivity activity = open(1, ann);
        annAccount.status = "On holiday";
        AddressBook.changed();
        AddressBook.settle();
        settle(activity);
        assertEquals("On holiday", text(activity.layout, R.id.status));
        // Deleting the entry through the resolver notifies observers, and the screen finishes once
        // the main looper runs.
        RuntimeEnvironment.getApplication().getContentResolver().delete(activity.contactUri, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editOpensTheEditorOrSaysNoApp() {
        AddContactResultActivity activity = open(2, null);
        // Menu item id 1 is edit. It first starts ACTION_EDIT on the contact uri. Once Robolectric
        // checks that activities exist, no app handles the intent and a toast says so.
        activity.onOptionsItemSelected(new RoboMenuItem(1));
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_EDIT + " " + activity.contactUri, edit.getAction() + " " + edit.getData());
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals("No app can do this.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowActionsChatCallAndInvite() {
        AddContactResultActivity activity = open(1, ann);
        // Row 1's primary button opens a chat titled with the entry's name, and its third button
        // starts a video call for that row's number, annWork.
        row(activity, 1).findViewById(R.id.primary_action_btn).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("Ann", Robolectric.buildActivity(Conversation.class, chat).setup().get().getTitle().toString());
        row(activity, 1).findViewById(R.id.third_action_btn).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(annWork.getRawJid(), video.getStringExtra("jid"));
        assertTrue(video.getBooleanExtra("video", false));
        // Row 0's secondary button starts a voice call in CallActivity.
        row(activity, 0).findViewById(R.id.secondary_action_btn).performClick();
        assertEquals(CallActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Bo has no account, so his row has an invite button that opens an SMS to his stored
        // number, with + and spaces percent-encoded in the smsto uri.
        AddContactResultActivity bo = open(2, null);
        row(bo, 0).findViewById(R.id.invite).performClick();
        Intent sms = shadowOf(bo).getNextStartedActivity();
        assertEquals("smsto:%2B44%2020%207946%200209", sms.getDataString());
    }

    @Test
    public void businessContactShowsItsCard() {
        // Clearing the profile after the screen has opened does not remove the card already shown.
        ChatServer.getInstance().setBusinessProfile(ann, "Bakery");
        AddressBook.changed();
        AddressBook.settle();
        AddContactResultActivity activity = open(1, ann);
        ChatServer.getInstance().setBusinessProfile(ann, null);
        assertNotNull(activity.businessCardView);
        assertEquals("Bakery", text(activity.layout, R.id.business_description));
    }
}
