package app.core.settings;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.core.data.MessageDatabase;
import app.core.jid.ChatJid;

/** The settings of each chat: the chat_settings table of the message database. */
public class ChatSettingsStore {
    private static final ChatSettingsStore instance = new ChatSettingsStore();

    public static ChatSettingsStore getInstance() {
        return instance;
    }

    /** Writes the chat's settings row with its flag (a new broadcast list writes false). */
    public void update(ChatJid jid, boolean flag) {
        ContentValues values = new ContentValues();
        // A chat's settings are written under its raw jid.
        values.put("jid", jid.getRawJid());
        values.put("flag", flag ? 1 : 0);
        // CONFLICT_REPLACE replaces a row that clashes on a unique column instead of failing, so a
        // repeated call overwrites.
        MessageDatabase.get().insertWithOnConflict("chat_settings", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
