package app.core.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.core.system.ContextHolder;

/** The app's one SQLite database: its chats, their messages and their settings. */
public class MessageDatabase extends SQLiteOpenHelper {
    private static MessageDatabase instance;
    private final Context context;

    private MessageDatabase(Context context) {
        super(context, "messages.db", null, 1);
        this.context = context;
    }

    /** @return the database of the running app, opened on first use. */
    public static synchronized SQLiteDatabase get() {
        Context context = ContextHolder.getInstance().context;
        // When the holder's context has changed, the old helper is closed and the database is
        // opened again through the new context.
        if (instance == null || instance.context != context) {
            if (instance != null) {
                instance.close();
            }
            instance = new MessageDatabase(context);
        }
        // The first call creates the file and runs onCreate when the file is new.
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // jid is unique, so there is one row per chat.
        db.execSQL("CREATE TABLE chats (_id INTEGER PRIMARY KEY AUTOINCREMENT, jid TEXT NOT NULL UNIQUE, created INTEGER NOT NULL,"
                + " archived INTEGER NOT NULL DEFAULT 0)");
        // A message is unique by (chat, from_me, key_id), so adding the same message twice makes
        // insertOrThrow throw.
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, chat TEXT NOT NULL, key_id TEXT NOT NULL,"
                + " from_me INTEGER NOT NULL, sender TEXT, timestamp INTEGER NOT NULL, action INTEGER NOT NULL, participants TEXT,"
                + " media_type INTEGER NOT NULL DEFAULT 0, text TEXT, starred INTEGER NOT NULL DEFAULT 0, title TEXT, description TEXT,"
                + " url TEXT, mime_type TEXT, file_name TEXT, file_path TEXT, page_count INTEGER NOT NULL DEFAULT 0, thumbnail BLOB,"
                + " background_color INTEGER, text_color INTEGER, font_style INTEGER,"
                + " UNIQUE (chat, from_me, key_id))");
        // One row per link in a message's text, in the order of the text.
        db.execSQL("CREATE TABLE message_links (_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER NOT NULL, link_index INTEGER NOT NULL)");
        // The message types of a chat whose deletion has started and not yet ended.
        db.execSQL("CREATE TABLE pending_deletions (chat TEXT PRIMARY KEY, media_types TEXT NOT NULL)");
        db.execSQL("CREATE TABLE chat_settings (jid TEXT PRIMARY KEY, flag INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
