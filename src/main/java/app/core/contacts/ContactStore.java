package app.core.contacts;

import app.core.ContactChangeNotifier;
import app.core.jid.Jid;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** The app's contacts, by jid. */
public class ContactStore {
    private static final ContactStore instance = new ContactStore();
    /**
     * Insertion order is kept, and replacing a contact keeps its place, so getAllContacts lists
     * contacts in first-added order.
     */
    private final Map<Jid, ContactJid> contacts = new LinkedHashMap<>();

    public static ContactStore getInstance() {
        return instance;
    }

    /** @return the contact of the jid, or null when it is unknown. */
    public synchronized ContactJid getContact(Jid jid) {
        return contacts.get(jid);
    }

    public synchronized Iterable<ContactJid> getAllContacts() {
        // A copy is returned, so callers can iterate, and even remove contacts, without holding
        // the lock.
        return new ArrayList<>(contacts.values());
    }

    /** Stores or replaces the contact and tells the listeners. */
    public void addContact(ContactJid contact) {
        synchronized (this) {
            contacts.put(contact.getJid(), contact);
        }
        // Listeners run after the lock is released, so the store is not held while they work.
        ContactChangeNotifier.instance.notifyContactChanged(contact.getJid());
    }

    /** Drops the contact and tells the listeners. */
    public void removeContact(Jid jid) {
        synchronized (this) {
            contacts.remove(jid);
        }
        // Listeners are told even when the jid was not stored.
        ContactChangeNotifier.instance.notifyContactChanged(jid);
    }
}
