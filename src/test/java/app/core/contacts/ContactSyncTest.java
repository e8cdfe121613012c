/*
 * Drives the app's contact sync end to end against a local chat server and the test address book.
 * It checks that entries become store contacts carrying the server's status, push name, business
 * flag and groups, and that later address-book changes update them. It also checks that deleting
 * an entry removes its contact and notifies listeners. With the server disconnected the sync wait
 * must time out, and signing in as another user must bring in that user's groups.
 */
package app.core.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.provider.ContactsContract;

import app.core.ContactChangeNotifier;
import app.core.GroupParticipantsStore;
import app.core.jid.GroupJid;
import app.core.jid.Jid;
import app.core.jid.UserJid;
import app.core.registration.SignIn;
import app.core.server.ChatServer;

import com.app.SyncTimeoutException;
import com.app.sync.SyncWaiter;
import com.torvarix.AddressBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {
    @Test
    public void storeFollowsTheAddressBookAsTheServerKnowsIt() {
        UserJid self = SignIn.signIn("+447700900000");
        ChatServer server = ChatServer.getInstance();
        UserJid ann = server.registerAccount("+442079460301");
        UserJid bo = UserJid.fromString("+442079460302");
        ChatServer.Account account = server.getAccount(ann);
        account.status = "Busy";
        account.pushName = "Annie";
        server.setBusinessProfile(ann, "Shop");
        GroupJid club = GroupJid.fromString("club@g.torvarix.net");
        server.addGroup(club, "Club", ann, self);
        AddressBook.install();
        // Ann is saved in national form without +44, yet the assertions below expect it to resolve
        // to her registered account.
        long annId = AddressBook.add("Ann", "020 7946 0301");
        AddressBook.add("Bo", "+44 20 7946 0302");
        AddressBook.settle();
        ContactStore store = ContactStore.getInstance();
        ContactJid annContact = store.getContact(ann);
        assertEquals("Ann", annContact.addressBookEntry);
        assertTrue(annContact.isRegistered);
        assertEquals("Busy", annContact.status);
        assertEquals("Annie", annContact.pushName);
        assertTrue(annContact.isBusiness());
        // Bo's number has no account yet, so his contact exists but is not registered.
        assertFalse(store.getContact(bo).isRegistered);
        assertEquals("Club", store.getContact(club).groupMetadata);
        assertEquals(Arrays.asList(ann, self), new ArrayList<>(GroupParticipantsStore.getInstance().get(club).getParticipantJids()));

        account.status = "Free";
        // Bo gets an account only now. The change notification is what makes the sync run again
        // and pick this up, along with Ann's new status.
        server.registerAccount("+442079460301");
        server.registerAccount("+442079460302");
        AddressBook.changed();
        AddressBook.settle();
        // annContact is the object fetched before the second sync, so the sync updates existing
        // contacts in place.
        assertEquals("Free", annContact.status);
        assertTrue(store.getContact(bo).isRegistered);

        List<Jid> told = new ArrayList<>();
        ContactChangeNotifier.instance.addListener(told::add);
        // Deleting through the resolver makes the provider send the change notification itself, so
        // no changed() call is needed.
        RuntimeEnvironment.getApplication().getContentResolver().delete(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, annId), null, null);
        AddressBook.settle();
        assertNull(store.getContact(ann));
        assertTrue(told.contains(ann));

        server.connected = false;
        AddressBook.changed();
        // With the server offline the sync cannot finish, so a 200 ms wait must throw the timeout.
        assertThrows(SyncTimeoutException.class, () -> SyncWaiter.getInstance().waitFor(200));
        // Reconnecting lets the pending sync complete before the next part of the test.
        server.connect();
        AddressBook.settle();

        GroupJid team = GroupJid.fromString("team@g.torvarix.net");
        server.addGroup(team, "Team", UserJid.fromString("+447700900001"));
        // Signing in as the team's only member must bring in that user's group without any
        // address-book change.
        SignIn.signIn("+447700900001");
        AddressBook.settle();
        assertEquals("Team", store.getContact(team).groupMetadata);
    }
}
