package app.core.contacts;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import app.core.ContactManager;
import app.core.GroupParticipantsStore;
import app.core.connection.ConnectionManager;
import app.core.jid.GroupJid;
import app.core.jid.Jid;
import app.core.jid.UserJid;
import app.core.server.ChatServer;
import app.core.settings.AppPreferences;
import app.core.system.PermissionsHelper;

import com.app.SyncTimeoutException;
import com.app.util.PhoneUtils;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the contact store in step with the address book as the chat server knows its numbers: runs
 * at app start, at sign-in, when the connection comes up and whenever the address book changes, one
 * pass at a time in the background; the address book is read only while READ_CONTACTS is held.
 */
public class ContactSync extends ContentObserver {
    /**
     * Creating the instance at class load also registers the connection listener.
     */
    private static final ContactSync instance = new ContactSync();
    /**
     * A single thread means passes never overlap and run in the order they were asked for.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Context context;
    /** Passes asked for and not yet run. */
    private int pending;
    /** Whether the last pass reached the server. */
    private boolean synced;

    private ContactSync() {
        // With no handler, change notices arrive on a binder thread; onChange only queues a pass,
        // so that is enough.
        super(null);
        // This listener is never removed; it lives as long as the instance does.
        ConnectionManager.getInstance().addListener(connected -> {
            if (connected) {
                onChange(false);
            }
        });
    }

    public static ContactSync getInstance() {
        return instance;
    }

    /** Watches the app's address book and syncs it now. */
    public void start(Context context) {
        this.context = context;
        // Descendants are included, so any change under the contacts authority queues a pass.
        context.getContentResolver().registerContentObserver(ContactsContract.AUTHORITY_URI, true, this);
        onChange(false);
    }

    @Override
    public void onChange(boolean selfChange) {
        synchronized (this) {
            // The count is raised before queueing, so waitFor also waits for a pass that has been
            // asked for but not yet started.
            pending++;
        }
        executor.execute(() -> {
            // done stays false when sync throws. The finally block still lowers the count and
            // wakes waiters, so waitFor never waits on a pass that has died.
            boolean done = false;
            try {
                done = sync();
            } finally {
                synchronized (this) {
                    pending--;
                    // Only the latest pass counts: a failed pass after a good one makes waitFor
                    // wait for another.
                    synced = done;
                    notifyAll();
                }
            }
        });
    }

    /** Waits up to ms for the address book to be synced. */
    public synchronized void waitFor(long ms) throws SyncTimeoutException {
        long end = System.currentTimeMillis() + ms;
        // The wait ends only when no pass is queued or running and the last one reached the
        // server; each pass's end wakes it.
        while (pending > 0 || !synced) {
            long left = end - System.currentTimeMillis();
            // With ms of 0 this throws at once, unless the book is already synced and nothing is
            // pending.
            if (left <= 0) {
                throw new SyncTimeoutException();
            }
            try {
                // The wait can wake early, so the remaining time is worked out again on each
                // round.
                wait(left);
            } catch (InterruptedException e) {
                // An interrupt is reported as a timeout, and the interrupt flag is left cleared.
                throw new SyncTimeoutException();
            }
        }
    }

    /** @return the number's user jid, read in the region of the own calling code; null when it does not parse. */
    public static UserJid toJid(String number) {
        // Numbers without a "+" are read as numbers of the own country's region.
        String region = PhoneUtils.getIsoCode(AppPreferences.getInstance().getDefaultCountryCode(), null);
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            // Formatting as E.164 makes one number written in two ways give the same jid.
            return UserJid.fromString(util.format(util.parse(number, region), PhoneNumberUtil.PhoneNumberFormat.E164));
        } catch (NumberParseException e) {
            return null;
        }
    }

    /** One pass: @return false when the server could not be asked. */
    private boolean sync() {
        Map<UserJid, String> book = new LinkedHashMap<>();
        // Without the permission the cursor is null, and try-with-resources skips closing a null.
        // The book is then empty, so every non-group contact gets removed below.
        try (Cursor cursor = !PermissionsHelper.getInstance().hasContactsPermission() ? null
                : context.getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.NUMBER, Phone.DISPLAY_NAME}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                UserJid jid = toJid(cursor.getString(0));
                // When a number appears twice, its first name wins.
                if (jid != null && !book.containsKey(jid)) {
                    book.put(jid, cursor.getString(1));
                }
            }
        }
        ChatServer server = ChatServer.getInstance();
        // null means the server could not be asked; the store is then left untouched and the pass
        // counts as failed.
        Map<UserJid, ChatServer.Account> accounts = server.syncContacts(book.keySet());
        if (accounts == null) {
            return false;
        }
        ContactStore store = ContactStore.getInstance();
        // Any stored jid that is not in this set is removed at the end of the pass.
        Set<Jid> kept = new HashSet<>(book.keySet());
        for (Map.Entry<UserJid, String> entry : book.entrySet()) {
            ContactJid contact = record(store, entry.getKey());
            // This snapshot is taken before any change, so announce can tell whether the pass
            // changed anything.
            List<Object> before = shown(contact);
            contact.addressBookEntry = entry.getValue();
            ChatServer.Account account = accounts.get(entry.getKey());
            // For an unregistered number, the earlier status and push name are left as they were.
            contact.isRegistered = account != null;
            if (account != null) {
                contact.status = account.status;
                contact.statusTimestamp = account.statusTimestamp;
                contact.pushName = account.pushName;
                contact.business = server.getBusinessProfile(account.jid) != null;
            }
            announce(store, contact, before);
        }
        UserJid self = ContactManager.getInstance().selfJid;
        // Without a self jid no groups are fetched, so group records fall out of kept and are
        // removed below.
        if (self != null) {
            for (ChatServer.Group group : server.getGroups(self)) {
                ContactJid contact = record(store, group.jid);
                List<Object> before = shown(contact);
                contact.groupMetadata = group.subject;
                Collection<UserJid> members = GroupParticipantsStore.getInstance().get(group.jid).getParticipantJids();
                // The store's member collection is replaced in place. shown copied it earlier, so
                // the change still registers.
                members.clear();
                members.addAll(group.members);
                announce(store, contact, before);
                kept.add(group.jid);
            }
        }
        // getAllContacts returns a copy, so removing contacts during this loop is allowed.
        for (ContactJid contact : store.getAllContacts()) {
            if (!kept.contains(contact.getJid())) {
                store.removeContact(contact.getJid());
            }
        }
        return true;
    }

    /** The store's record of the jid, updated in place, or a new one. */
    private static ContactJid record(ContactStore store, Jid jid) {
        ContactJid contact = store.getContact(jid);
        // A new record does not enter the store until announce adds it.
        return contact != null ? contact : new ContactJid(jid);
    }

    /** What the record shows its listeners, a group's members included. */
    private static List<Object> shown(ContactJid c) {
        GroupJid group = c.getJidAs(GroupJid.class);
        // List equality compares element by element, with boxed values compared by equals.
        return Arrays.asList(c.addressBookEntry, c.groupMetadata, c.isRegistered, c.status, c.statusTimestamp, c.pushName, c.business,
                group == null ? null : new ArrayList<>(GroupParticipantsStore.getInstance().get(group).getParticipantJids()));
    }

    /** Stores the record and tells the listeners of it, only when it is new or the pass changed what it shows. */
    private static void announce(ContactStore store, ContactJid contact, List<Object> before) {
        // This is an identity check: a new record is not yet in the store, so it is always added
        // once.
        if (store.getContact(contact.getJid()) != contact || !before.equals(shown(contact))) {
            store.addContact(contact);
        }
    }
}
