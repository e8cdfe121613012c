package app.core.messages;

import android.database.Cursor;

import app.core.data.MessageDatabase;
import app.core.message.MessageRow;

/** Finds messages in the message database. */
public final class MessageRows {
    private MessageRows() {
    }

    /** @return the message's row id, or -1 when it is not stored. */
    public static long getRowId(MessageRow message) {
        // Matches on the chat's raw jid, the direction as "1" or "0", and the key id.
        // try-with-resources closes the cursor.
        try (Cursor cursor = MessageDatabase.get().rawQuery("SELECT _id FROM messages WHERE chat = ? AND from_me = ? AND key_id = ?",
                new String[]{message.key.remoteJid.getRawJid(), message.key.fromMe ? "1" : "0", message.key.id})) {
            // Only the first matching row is read.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }
}
