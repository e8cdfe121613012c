/*
 * Tests the three contact pickers, AddGroupParticipantsSelector, EditBroadcastRecipientsSelector
 * and ListMembersSelector, against the in-process ChatServer, whose setLimits values the pickers
 * are expected to enforce. setUp signs in as SELF, grants contacts access, installs the
 * AddressBook fixture and adds the own number as a contact, so the own entry can be looked for.
 * Fixtures come from contact and group, which register on the server and wait on
 * AddressBook.settle. The pickers are worked only through their list: tap clicks the row that
 * position finds by display name and idles the main looper. Results are read from toasts, dialogs,
 * freshly built rows and the result intent left when the picker finishes. confirmUnblock and
 * answerPermission drive the unblock dialog and the permission round trip.
 */
package com.torvarix;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.core.BlockListManager;
import app.core.ChatListStore;
import app.core.ContactManager;
import app.core.GroupParticipantsStore;
import app.core.MultiContactSelector;
import app.core.contacts.ContactJid;
import app.core.contacts.ContactStore;
import app.core.data.MessageDatabase;
import app.core.jid.BroadcastJid;
import app.core.jid.GroupJid;
import app.core.jid.UserJid;
import app.core.registration.SignIn;
import app.core.messages.factory.SystemMessageFactory;
import app.core.server.ChatServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The three contact pickers, each job from its Activity's start. */
@RunWith(RobolectricTestRunner.class)
public class ContactPickersTest {
    /**
     * The own number without "+": sign-in and the address book get it with "+" added, and the bare
     * form builds the expected sender jid in newListCreatesTheBroadcastChat.
     */
    private static final String SELF = "14155550100";

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Signing in first sets the own account that ContactManager's selfJid and the own-number
        // note are expected to show.
        SignIn.signIn("+" + SELF);
        AddressBook.install();
        contact(SELF, "Myself");
    }

    @Test
    public void addParticipantsShowsTheMembersAsInTheGroup() {
        // With a limit of 6 and a group holding one member plus the own account, 6 - 2 leaves the
        // 4 places checked below.
        ChatServer.getInstance().setLimits(6, 0);
        UserJid member = contact("15550001001", "Ann Member");
        contact("15550001002", "Ben Free");
        AddGroupParticipantsSelector picker = start(AddGroupParticipantsSelector.class, group("g1", member));
        assertEquals(4, picker.getRemainingCount());
        assertEquals("Already in the group", status(picker, "Ann Member"));
        // Tapping a row already in the group must pick nothing.
        tap(picker, "Ann Member");
        assertTrue(picker.pickedContacts.isEmpty());
        assertEquals(-1, position(picker, "Myself"));
    }

    @Test
    public void addParticipantsPicksUpToTheRoomLeft() {
        ChatServer.getInstance().setLimits(4, 0);
        contact("15550001003", "Dora Pick");
        contact("15550001004", "Emil Pick");
        contact("15550001005", "Finn Pick");
        AddGroupParticipantsSelector picker = start(AddGroupParticipantsSelector.class, group("g2", contact("15550001006", "Cid Member")));
        EditText search = picker.findViewById(R.id.search_src_text);
        // search_src_text is the search field's text box; typing "dora" narrows the list to one
        // row, and picking that row must clear the query.
        search.setText("dora");
        assertEquals(1, picker.listView.getCount());
        tap(picker, "Dora Pick");
        assertEquals("", search.getText().toString());
        assertEquals(View.VISIBLE, picker.selectedListContainer.getVisibility());
        tap(picker, "Emil Pick");
        tap(picker, "Finn Pick");
        // A limit of 4 minus the two already in the group leaves 2, so the third pick is refused
        // with a toast and that row is drawn at alpha 0.38 while no room is left.
        assertEquals("You can add only 2 more participants.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, picker.selectedListAdapter.getItemCount());
        assertEquals(0.38f, row(picker, "Finn Pick").getAlpha(), 0);
        // Tapping the two picks again removes them, freeing room, so the refused row returns to
        // full alpha.
        tap(picker, "Dora Pick");
        tap(picker, "Emil Pick");
        assertEquals(1f, row(picker, "Finn Pick").getAlpha(), 0);
        // The strip of picks only hides after time passes on the looper, hence a second of idling
        // before INVISIBLE is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, picker.selectedListContainer.getVisibility());
    }

    @Test
    public void addParticipantsUnblocksABlockedContact() {
        ChatServer.getInstance().setLimits(10, 0);
        UserJid gus = contact("15550001011", "Gus Blocked");
        // Blocked through the server; after the dialog, both BlockListManager and the server are
        // checked.
        ChatServer.getInstance().block(gus);
        AddGroupParticipantsSelector picker = start(AddGroupParticipantsSelector.class, group("g3"));
        assertEquals("Tap to unblock", status(picker, "Gus Blocked"));
        // The first tap on a blocked contact picks nothing and opens the unblock dialog; only a
        // tap after confirming picks the contact.
        tap(picker, "Gus Blocked");
        assertTrue(picker.pickedContacts.isEmpty());
        assertEquals("Unblock Gus Blocked to add them to the group.", confirmUnblock());
        assertFalse(BlockListManager.getInstance().isBlocked(gus));
        assertFalse(ChatServer.getInstance().isBlocked(gus));
        tap(picker, "Gus Blocked");
        assertEquals(1, picker.pickedContacts.size());
    }

    @Test
    public void addParticipantsReturnsThePicksKeptAcrossRecreation() {
        ChatServer.getInstance().setLimits(10, 0);
        UserJid hana = contact("15550001012", "Hana Done");
        ActivityController<AddGroupParticipantsSelector> controller =
                Robolectric.buildActivity(AddGroupParticipantsSelector.class, group("g4")).setup();
        tap(controller.get(), "Hana Done");
        // The pick made before recreate must survive it, and the fab then finishes with RESULT_OK
        // and the picked raw jids in the "contacts" extra.
        AddGroupParticipantsSelector picker = controller.recreate().get();
        picker.findViewById(R.id.primary_fab).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Collections.singletonList(hana.getRawJid()), shadowOf(picker).getResultIntent().getStringArrayListExtra("contacts"));
    }

    @Test
    public void unblockDialogRecreatedWhileOpenStillUnblocks() {
        UserJid vic = contact("15550001061", "Vic Blocked");
        ChatServer.getInstance().block(vic);
        ActivityController<EditBroadcastRecipientsSelector> controller = Robolectric.buildActivity(EditBroadcastRecipientsSelector.class).setup();
        tap(controller.get(), "Vic Blocked");
        // The dialog is open when the activity is recreated; confirmUnblock takes the latest
        // dialog, so the rebuilt dialog must still name the contact and unblock on confirm.
        controller.recreate();
        assertEquals("Unblock Vic Blocked to add them to the broadcast list.", confirmUnblock());
        assertFalse(ChatServer.getInstance().isBlocked(vic));
        assertFalse(BlockListManager.getInstance().isBlocked(vic));
    }

    @Test
    public void editRecipientsKeepsToTheLimitAndMinimum() {
        ChatServer.getInstance().setLimits(0, 0);
        UserJid ida = contact("15550001021", "Ida Rec");
        UserJid jon = contact("15550001022", "Jon Rec");
        contact("15550001023", "Kai Rec");
        UserJid lea = contact("15550001024", "Lea Blocked");
        ChatServer.getInstance().block(lea);
        EditBroadcastRecipientsSelector picker = start(EditBroadcastRecipientsSelector.class, new Intent());
        assertEquals("Edit recipients", picker.getTitle().toString());
        // Limits of 0 must leave the recipient count unbounded, reported as Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, picker.getMaxRecipients());
        // The limits change after the picker is open and must still govern the later taps and the
        // fab check.
        ChatServer.getInstance().setLimits(0, 2);
        tap(picker, "Ida Rec");
        // A second of idling lets the strip lay out its first pick with a real height.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(picker.selectedList.getChildAt(0).getHeight() > 0);
        picker.findViewById(R.id.primary_fab).performClick();
        assertEquals("Pick at least 2 contacts.", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        // A tap on a blocked contact only opens the dialog, so unblocking adds no pick here.
        tap(picker, "Lea Blocked");
        assertEquals("Unblock Lea Blocked to add them to the broadcast list.", confirmUnblock());
        assertFalse(ChatServer.getInstance().isBlocked(lea));
        tap(picker, "Jon Rec");
        // One pick plus the next two reach the maximum of 2 after the first of them, so the last
        // tap is refused and the result holds the two picks in pick order.
        tap(picker, "Kai Rec");
        assertEquals("A broadcast list can have only 2 recipients.", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.primary_fab).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Arrays.asList(ida.getRawJid(), jon.getRawJid()), shadowOf(picker).getResultIntent().getStringArrayListExtra("contacts"));
    }

    @Test
    public void newListAsksForTheContactsPermission() {
        // With contacts access denied the list must stay empty, and a denied answer to the request
        // must close the picker.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        contact("15550001031", "Mia Reader");
        ListMembersSelector refused = start(ListMembersSelector.class, new Intent());
        assertEquals(0, refused.listView.getCount());
        answerPermission(refused, PackageManager.PERMISSION_DENIED);
        assertTrue(refused.isFinishing());

        ActivityController<ListMembersSelector> controller = Robolectric.buildActivity(ListMembersSelector.class).setup();
        // The second picker is paused and stopped as it would be behind the permission screen,
        // then restarted once the grant has been answered.
        controller.pause().stop();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        synchronized (ContactStore.getInstance()) { // the sync stores its contacts only after the picker is back
            answerPermission(controller.get(), PackageManager.PERMISSION_GRANTED);
            controller.restart().start().resume();
        }
        // settle runs after the lock above is released, so the sync can store its contacts and the
        // new contact can be found.
        AddressBook.settle();
        assertFalse(controller.get().isFinishing());
        assertTrue(position(controller.get(), "Mia Reader") >= 0);
    }

    @Test
    public void newListNotesTheOwnNumber() {
        ListMembersSelector picker = start(ListMembersSelector.class, new Intent());
        String note = ((TextView) picker.findViewById(R.id.recipients_note)).getText().toString();
        assertTrue(note, note.contains("have +1\u00a0415-555-0100 in"));
        assertEquals("New broadcast list", picker.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void newListKeepsToTheServerLimitAndUnblocks() {
        ChatServer.getInstance().setLimits(0, 2);
        contact("15550001041", "Nia Lm");
        contact("15550001042", "Oli Lm");
        contact("15550001043", "Pia Lm");
        UserJid quinn = contact("15550001044", "Quinn Blocked");
        ChatServer.getInstance().block(quinn);
        ListMembersSelector picker = start(ListMembersSelector.class, new Intent());
        tap(picker, "Nia Lm");
        picker.findViewById(R.id.primary_fab).performClick();
        assertEquals("Pick at least 2 contacts.", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        tap(picker, "Oli Lm");
        tap(picker, "Pia Lm");
        assertEquals("A broadcast list can have only 2 recipients.", ShadowToast.getTextOfLatestToast());
        // Unblocking through the dialog does not add a pick, so the count stays at the 2 already
        // chosen.
        tap(picker, "Quinn Blocked");
        assertEquals("Unblock Quinn Blocked to add them to the broadcast list.", confirmUnblock());
        assertFalse(ChatServer.getInstance().isBlocked(quinn));
        assertEquals(2, picker.pickedContacts.size());
    }

    @Test
    public void newListCreatesTheBroadcastChat() {
        ChatServer.getInstance().setLimits(0, 0);
        UserJid ray = contact("15550001051", "Ray Bc");
        UserJid sue = contact("15550001052", "Sue Bc");
        ListMembersSelector picker = start(ListMembersSelector.class, new Intent());
        // The current second and the next two are taken as broadcast jids by delivered broadcast
        // messages, so the new list's jid must differ from all three.
        long second = System.currentTimeMillis() / 1000;
        ArrayList<BroadcastJid> taken = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            taken.add(BroadcastJid.parse((second + i) + "@broadcast"));
            ChatServer.getInstance().deliver(SystemMessageFactory.getInstance().createBroadcastMessage(taken.get(i), 1, null, Arrays.asList(ray), ray));
        }
        // Picked in this order; the participants and the message's participant list must both keep
        // it.
        tap(picker, "Sue Bc");
        tap(picker, "Ray Bc");
        picker.findViewById(R.id.primary_fab).performClick();
        assertTrue(picker.isFinishing());
        Intent chat = shadowOf(picker).getNextStartedActivity();
        assertEquals(Conversation.class.getName(), chat.getComponent().getClassName());
        BroadcastJid jid = BroadcastJid.parse(chat.getStringExtra("jid"));
        assertNotNull(jid);
        assertFalse(taken.contains(jid));
        assertTrue(ChatListStore.getInstance().hasChat(jid));
        assertEquals(Arrays.asList(sue, ray), new ArrayList<>(GroupParticipantsStore.getInstance().get(jid).getParticipantJids()));
        // The created message and, by subquery, its chat's flag from chat_settings: exactly one
        // message, with the broadcast-created action, participants comma-joined in pick order, the
        // own account as sender and a flag of 0.
        try (Cursor cursor = MessageDatabase.get().rawQuery("SELECT action, participants, sender, (SELECT flag FROM chat_settings WHERE jid = chat)"
                + " FROM messages WHERE chat = ?", new String[] {jid.getRawJid()})) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(SystemMessageFactory.ACTION_BROADCAST_CREATED, cursor.getInt(0));
            assertEquals(sue.getRawJid() + "," + ray.getRawJid(), cursor.getString(1));
            assertEquals(SELF + "@s.torvarix.net", cursor.getString(2));
            assertEquals(0, cursor.getInt(3));
        }
    }

    /** An address-book entry with an account on the server. */
    private static UserJid contact(String number, String name) {
        UserJid jid = ChatServer.getInstance().registerAccount("+" + number);
        AddressBook.add(name, "+" + number);
        AddressBook.settle();
        return jid;
    }

    /** A group of the own account with the members, on the server. */
    private static Intent group(String id, UserJid... members) {
        GroupJid group = GroupJid.fromString(id + "@g.torvarix.net");
        ArrayList<UserJid> all = new ArrayList<>(Arrays.asList(members));
        // The own jid is appended, so the server's group always holds the own account besides the
        // given members.
        all.add(ContactManager.getInstance().selfJid);
        ChatServer.getInstance().addGroup(group, id, all.toArray(new UserJid[0]));
        // changed then settle lets the stores take in the new group before the picker reads it
        // through the "gid" extra.
        AddressBook.changed();
        AddressBook.settle();
        return new Intent().putExtra("gid", group.getRawJid());
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static int position(MultiContactSelector picker, String name) {
        // Linear scan by display name, returning the first match or -1 if none, so names must be
        // unique to point at the intended row.
        for (int i = 0; i < picker.listView.getCount(); i++) {
            if (picker.contactNames.getDisplayName((ContactJid) picker.listView.getItemAtPosition(i)).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static void tap(MultiContactSelector picker, String name) {
        int position = position(picker, name);
        // The position doubles as the item id; idle runs what the click posts, such as toasts or
        // dialogs, before the caller checks.
        picker.listView.performItemClick(null, position, position);
        shadowOf(getMainLooper()).idle();
    }

    /** The row as the list draws it now. */
    private static View row(MultiContactSelector picker, String name) {
        // Built anew from the adapter with no recycled view, so it reflects the current picks and
        // blocks.
        return picker.contactsAdapter.getView(position(picker, name), null, picker.listView);
    }

    private static String status(MultiContactSelector picker, String name) {
        return ((TextView) row(picker, name).findViewById(R.id.status)).getText().toString();
    }

    /** Confirms the unblock dialog that shows; returns its message. */
    private static String confirmUnblock() {
        // The first idle lets a dialog posted by the tap show; the second runs what the positive
        // button starts before callers check its effects.
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        return message;
    }

    /** The picker's request 150 opens the permission screen; Android answers it, and it answers the picker. */
    private static void answerPermission(ListMembersSelector picker, int grant) {
        ShadowActivity.IntentForResult request = shadowOf(picker).getNextStartedActivityForResult();
        // The request must carry code 150; the screen started from its intent gets the answer
        // directly, and its result code is handed to the picker with the same intent and no data.
        assertEquals(150, request.requestCode);
        RequestPermissionActivity screen = start(RequestPermissionActivity.class, request.intent);
        screen.onRequestPermissionsResult(0, new String[] {Manifest.permission.READ_CONTACTS}, new int[] {grant});
        shadowOf(picker).receiveResult(request.intent, shadowOf(screen).getResultCode(), null);
    }
}
