package app.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.core.data.MessageDatabase;
import app.core.jid.ChatJid;
import app.core.jid.Jid;

import java.util.ArrayList;
import java.util.List;

/** The chats the app holds: the chats table of the message database. */
public class ChatListStore {
    private static final ChatListStore instance = new ChatListStore();
    /** The chats in the order they were made, read from the database; also the lock over making one. */
    public final List<ChatJid> entries = new ArrayList<>();
    private SQLiteDatabase loadedFrom;

    public static ChatListStore getInstance() {
        return instance;
    }

    public boolean hasChat(Jid jid) {
        synchronized (entries) {
            load();
            return entries.contains(jid);
        }
    }

    /** @return the chat when the app holds it, else null. */
    public ChatJid getChat(ChatJid jid) {
        return hasChat(jid) ? jid : null;
    }

    /** Adds the chat unless the app holds it already. */
    public void addChat(ChatJid jid, long timestamp) {
        synchronized (entries) {
            SQLiteDatabase db = load();
            if (!entries.contains(jid)) {
                ContentValues values = new ContentValues();
                values.put("jid", jid.getRawJid());
                values.put("created", timestamp);
                db.insertOrThrow("chats", null, values);
                entries.add(jid);
            }
        }
    }

    private SQLiteDatabase load() {
        SQLiteDatabase db = MessageDatabase.get();
        if (db != loadedFrom) {
            entries.clear();
            try (Cursor cursor = db.query("chats", new String[] {"jid"}, null, null, null, null, "_id")) {
                while (cursor.moveToNext()) {
                    entries.add(ChatJid.fromString(cursor.getString(0)));
                }
            }
            loadedFrom = db;
        }
        return db;
    }
}
