/*
 * Acts as a fake contacts provider registered under the contacts authority. Static collections
 * hold entry names and phone rows, static helpers add, rename and announce changes, and query
 * answers a phone-list read and a single-contact read. Tests call install first, which resets the
 * data and grants READ_CONTACTS, then add entries, then settle to wait for the app's sync. query
 * throws a SecurityException whenever the permission is not granted.
 */
package com.torvarix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import com.app.sync.SyncWaiter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The host's address book (Android's contacts provider, which Robolectric lacks): entries with names and mobile numbers, read with READ_CONTACTS. */
public class AddressBook extends ContentProvider {
    /**
     * Keyed by contact id. This static state outlives each provider instance, so install must
     * clear it.
     */
    private static final Map<Long, String> names = new HashMap<>();
    /** {contact id, number} */
    private static final List<Object[]> phones = new ArrayList<>();
    /**
     * Last id handed out. After install ids start at 1, and delete never hands one back.
     */
    private static long lastId;

    /** Registers an empty address book for this test, the app allowed to read it. */
    public static void install() {
        // Granted so the app's sync can read the entries; a test can deny it afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        names.clear();
        phones.clear();
        lastId = 0;
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
    }

    /** Adds an entry; @return its contact id. */
    public static long add(String name, String... numbers) {
        // The pre-increment gives id 1 to the first entry after install.
        long id = ++lastId;
        names.put(id, name);
        for (String number : numbers) {
            phones.add(new Object[]{id, number});
        }
        // Every add sends a change notification, so the sync starts without a separate changed()
        // call.
        changed();
        return id;
    }

    /** Renames an entry. */
    public static void rename(long id, String name) {
        names.put(id, name);
        changed();
    }

    /** The address book tells its observers of a change (the app's sync among them). */
    public static void changed() {
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
    }

    /** Lets the main thread hand on what is posted, then waits for the app's contact sync and the main thread. */
    public static void settle() {
        // The first idle delivers posted work, such as the change notification, before the wait.
        // The last idle runs what the sync posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            SyncWaiter.getInstance().waitFor(10000);
        } catch (Exception e) {
            // Any failure, a timeout included, becomes an AssertionError so the calling test
            // fails.
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Uri lookupUri(long id) {
        // query and delete parse the id back from the last segment; the lookup-key segment before
        // it is a constant.
        return Uri.parse("content://com.android.contacts/contacts/lookup/k/" + id);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Checked on every query, so denying READ_CONTACTS later makes the app's reads throw.
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("READ_CONTACTS");
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        // For paths under /data/phones, the only selection honoured is the first argument, read as
        // a contact id; with no arguments every phone row is returned.
        if (uri.getPath().startsWith("/data/phones")) {
            for (Object[] phone : phones) {
                if (args == null || phone[0].toString().equals(args[0])) {
                    Map<String, Object> row = new HashMap<>();
                    row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone[1]);
                    // Each phone row carries the entry's current name and always TYPE_MOBILE, so
                    // its label reads Mobile.
                    row.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, names.get(phone[0]));
                    row.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                    addRow(cursor, projection, row);
                }
            }
        } else if (uri.getLastPathSegment().matches("[0-9]+") && names.containsKey(Long.parseLong(uri.getLastPathSegment()))) {
            long id = Long.parseLong(uri.getLastPathSegment());
            Map<String, Object> row = new HashMap<>();
            row.put(ContactsContract.Contacts._ID, id);
            row.put(ContactsContract.Contacts.DISPLAY_NAME, names.get(id));
            addRow(cursor, projection, row);
        }
        return cursor;
    }

    /**
     * Fills the values in projection order; a column the row lacks stays null.
     */
    private static void addRow(MatrixCursor cursor, String[] projection, Map<String, Object> row) {
        Object[] values = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            values[i] = row.get(projection[i]);
        }
        cursor.addRow(values);
    }

    /** Deletes the entry with its numbers. */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Takes the id from the last segment, so both contact uris and lookup uris select the
        // entry.
        long id = Long.parseLong(uri.getLastPathSegment());
        names.remove(id);
        // phone[0] holds a boxed Long, so equals against the autoboxed id matches.
        phones.removeIf(phone -> phone[0].equals(id));
        // The notification goes to the deleted uri; observers of that uri, or of a parent
        // registered for descendants, receive it.
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes are not supported: insert returns null and update changes nothing.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
