package app.core.contacts;

import app.core.jid.GroupJid;
import app.core.jid.Jid;

import java.util.concurrent.atomic.AtomicLong;

/** What the app knows of one chat partner (a user or a group). */
public class ContactJid {
    private final Jid jid;
    /** The address-book name; null when the jid is not in the address book. */
    public Object addressBookEntry;
    /** The group's subject; null when the group's metadata has not been fetched. */
    public Object groupMetadata;
    public boolean isRegistered;
    public String status;
    /** Server time of the status, 0 for none. */
    public long statusTimestamp;
    public String pushName;
    public boolean photoLoadRequested;
    public boolean business;
    public int verifiedLevel;

    /**
     * One counter is shared by all records. incrementAndGet makes ids start at 1 and stay distinct
     * across threads.
     */
    private static final AtomicLong lastId = new AtomicLong();
    /**
     * A second record for the same jid gets a different id.
     */
    private final long id = lastId.incrementAndGet();

    public ContactJid(Jid jid) {
        this.jid = jid;
    }

    /** @return the record's own id, distinct from every other record's. */
    public long getId() {
        return id;
    }

    public Jid getJid() {
        return jid;
    }

    /** @return the jid when it is of the given type, else null. */
    public <T extends Jid> T getJidAs(Class<T> type) {
        // isInstance is false for null, so a null jid yields null.
        return type.isInstance(jid) ? type.cast(jid) : null;
    }

    public int getVerifiedLevel() {
        return verifiedLevel;
    }

    /** The push name is shown when it differs from the address-book name. */
    public boolean shouldShowPushName() {
        // The entry is an Object: anything that is not an equal String, null included, counts as
        // differing, so the push name shows.
        return pushName != null && !pushName.equals(addressBookEntry);
    }

    public boolean isBusiness() {
        return business;
    }

    public boolean isVerifiedName() {
        // Any positive level counts; zero and negative levels do not.
        return verifiedLevel > 0;
    }

    public boolean isGroup() {
        return jid instanceof GroupJid;
    }

    /** Picked in a contact picker. */
    public boolean selected;
}
