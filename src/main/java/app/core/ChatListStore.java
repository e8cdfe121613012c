package app.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.core.data.MessageDatabase;
import app.core.jid.ChatJid;
import app.core.jid.Jid;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The chats the app holds: the chats table of the message database. */
public class ChatListStore {
    private static final ChatListStore instance = new ChatListStore();
    /** The chats in the order they were made, read from the database; also the lock over making one. */
    public final List<Entry> entries = new ArrayList<>();
    /** Each chat's archived state. */
    public final ChatState chatState = new ChatState();
    /**
     * Copy-on-write, so listeners may be added or removed while a notice runs.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * The database that entries were read from; when MessageDatabase.get() returns another,
     * entries are read again.
     */
    private SQLiteDatabase loadedFrom;

    /** @return the store, its chats read from the running app's database. */
    public static ChatListStore getInstance() {
        // Reloads under the same lock the other methods take, so no caller sees the list half
        // read.
        synchronized (instance.entries) {
            instance.load();
        }
        return instance;
    }

    public boolean hasChat(Jid jid) {
        synchronized (entries) {
            // Loads first, so the answer comes from the current database.
            load();
            return getEntry(jid) != null;
        }
    }

    /** @return the number of archived chats. */
    public int getArchivedCount() {
        int count = 0;
        synchronized (entries) {
            for (Entry entry : entries) {
                count += entry.archived ? 1 : 0;
            }
        }
        return count;
    }

    /** Archives or unarchives the chat, if the app holds it, and tells the listeners. */
    public void setArchived(ChatJid jid, boolean archived) {
        synchronized (entries) {
            SQLiteDatabase db = load();
            Entry entry = getEntry(jid);
            // A chat the app does not hold is neither written nor reported to listeners.
            if (entry == null) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("archived", archived ? 1 : 0);
            // Database first, then the entry: if the update throws, the entry keeps its old state.
            db.update("chats", values, "jid = ?", new String[] {jid.getRawJid()});
            entry.archived = archived;
        }
        // Listeners are told outside the lock and run later on the main thread.
        notifyChanged();
    }

    /** Tells the listeners, on the main thread, that the chats or their messages changed. */
    public void notifyChanged() {
        MainThreadPoster.getInstance().handler.post(() -> {
            for (Listener listener : listeners) {
                listener.onChatsChanged();
            }
        });
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private Entry getEntry(Jid jid) {
        // Linear search by jid equality; callers must hold the entries lock.
        for (Entry entry : entries) {
            if (entry.jid.equals(jid)) {
                return entry;
            }
        }
        return null;
    }

    /** @return the chat when the app holds it, else null. */
    public ChatJid getChat(ChatJid jid) {
        // Returns the very object passed in, not a stored one.
        return hasChat(jid) ? jid : null;
    }

    /** Adds the chat unless the app holds it already. */
    public void addChat(ChatJid jid, long timestamp) {
        synchronized (entries) {
            SQLiteDatabase db = load();
            // A chat already held is skipped, so two calls for one chat write one row.
            if (getEntry(jid) == null) {
                ContentValues values = new ContentValues();
                values.put("jid", jid.getRawJid());
                values.put("created", timestamp);
                // If the insert throws, the entry is not added, so the list and the table still
                // match.
                db.insertOrThrow("chats", null, values);
                entries.add(new Entry(jid, false));
            }
        }
    }

    /**
     * The caller must hold the entries lock. The database is compared by reference.
     */
    private SQLiteDatabase load() {
        SQLiteDatabase db = MessageDatabase.get();
        if (db != loadedFrom) {
            entries.clear();
            // Ordered by _id, so entries keep the table's insert order.
            try (Cursor cursor = db.query("chats", new String[] {"jid", "archived"}, null, null, null, null, "_id")) {
                while (cursor.moveToNext()) {
                    // Any nonzero archived value counts as archived.
                    entries.add(new Entry(ChatJid.fromString(cursor.getString(0)), cursor.getInt(1) != 0));
                }
            }
            // Set only after a full read: if the query throws, the next call reads again.
            loadedFrom = db;
        }
        return db;
    }

    /** One chat the app holds. */
    public static class Entry {
        public final ChatJid jid;
        public boolean archived;

        Entry(ChatJid jid, boolean archived) {
            this.jid = jid;
            this.archived = archived;
        }
    }

    /** The chats' archived state. */
    public class ChatState {
        public boolean isArchived(ChatJid jid) {
            synchronized (entries) {
                Entry entry = getEntry(jid);
                return entry != null && entry.archived;
            }
        }
    }

    /** Told when the chats or their messages change. */
    public interface Listener {
        void onChatsChanged();
    }
}
