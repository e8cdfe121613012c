/*
 * Loads one address-book entry into a plain card. A first query resolves the lookup uri to a
 * contact id, a display name and a contact uri, and a second query reads that id's phone rows.
 * Each phone gets a display label and, when the contact store marks its number as registered, the
 * matching user jid. The caller gets a card even when a query finds nothing; the fields that were
 * not read stay null.
 */
package shared.common.contact.card.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import app.core.contacts.ContactJid;
import app.core.contacts.ContactStore;
import app.core.contacts.ContactSync;
import app.core.jid.UserJid;
import app.core.system.ContextHolder;
import app.core.system.locale.SettingsStore;

import java.util.ArrayList;
import java.util.List;

/** An address-book entry as the contact screens show it. */
public class ContactCard {
    /** The entry's contact uri; null when the entry is gone. */
    public Uri contact;
    public final StructuredName structuredName = new StructuredName();
    public List<Phone> phones;

    public static class StructuredName {
        public String displayName;
    }

    public static class Phone {
        public String number;
        public CharSequence label;
        /** The number's account, when the contact store knows it as registered. */
        public UserJid jid;
    }

    /** Reads the entry of the contact lookup uri from the address book. */
    public static ContactCard load(Context context, ContactStore store, ContextHolder system, SettingsStore strings, Uri uri) {
        ContactCard card = new ContactCard();
        ContentResolver resolver = system.getContentResolver();
        long id;
        try (Cursor cursor = resolver.query(uri, new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null)) {
            // No cursor or no row means the entry is gone. The card returns with its contact uri,
            // name and phones all null, so callers can test contact for null.
            if (cursor == null || !cursor.moveToFirst()) {
                return card;
            }
            id = cursor.getLong(0);
            card.contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
            card.structuredName.displayName = cursor.getString(1);
        }
        // Selects phone rows by CONTACT_ID, bound as a string argument. The id comes from the
        // first query, so this query runs only after that one found a row.
        try (Cursor cursor = resolver.query(CommonDataKinds.Phone.CONTENT_URI, new String[]{CommonDataKinds.Phone.NUMBER, CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.LABEL},
                CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{Long.toString(id)}, null)) {
            if (cursor == null) {
                return card;
            }
            // The list is created only once the cursor exists. An entry with no numbers therefore
            // yields an empty list, while a null cursor leaves phones null.
            card.phones = new ArrayList<>();
            while (cursor.moveToNext()) {
                Phone phone = new Phone();
                phone.number = cursor.getString(0);
                // getTypeLabel turns the type code into a localized label, and uses the LABEL
                // column when the type is custom.
                phone.label = CommonDataKinds.Phone.getTypeLabel(context.getResources(), cursor.getInt(1), cursor.getString(2));
                UserJid jid = ContactSync.toJid(phone.number);
                ContactJid contact = jid == null ? null : store.getContact(jid);
                // A jid is kept only when the number parses and the store's contact for it is
                // registered; otherwise jid stays null.
                phone.jid = contact != null && contact.isRegistered ? jid : null;
                card.phones.add(phone);
            }
        }
        return card;
    }
}
