/*
 * Turns a cursor row from the message database back into a message object whose class depends on
 * the row's media type. Text rows become TextMessage, revoked rows become RevokedMessage, and
 * every other type becomes a LinkMessage, or a DocumentMessage for documents. Columns are found by
 * name, so one reader serves every query that selects MessageStore's column list.
 */
package app.core.data;

import android.database.Cursor;

import app.core.MediaData;
import app.core.jid.ChatJid;
import app.core.jid.UserJid;
import app.core.message.MessageRow;
import app.core.message.types.DocumentMessage;
import app.core.message.types.LinkMessage;
import app.core.message.types.RevokedMessage;
import app.core.message.types.TextMessage;

import java.io.File;

/** Makes messages from the rows of the message database. */
public class TransactionFactory {
    private static final TransactionFactory instance = new TransactionFactory();
    public final MessageReader messageReader = new MessageReader();

    public static TransactionFactory getInstance() {
        return instance;
    }

    /** Reads the message at a cursor's row, as the type its media type names. */
    public static class MessageReader {
        /** @return the message of the chat at the cursor's row; the flag is not read. */
        public MessageRow readMessage(Cursor cursor, ChatJid chat, boolean flag) {
            // Looking columns up by name lets the same code read both document and link cursors,
            // even though the link cursor has an extra link_index column ahead of the rest.
            MessageRow.Key key = new MessageRow.Key(chat, cursor.getInt(cursor.getColumnIndexOrThrow("from_me")) != 0, get(cursor, "key_id"));
            long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));
            // The stored integer is narrowed back to the byte that MessageRow's type constants
            // use.
            byte mediaType = (byte) cursor.getInt(cursor.getColumnIndexOrThrow("media_type"));
            MessageRow message;
            if (mediaType == MessageRow.TEXT) {
                TextMessage text = new TextMessage(key, timestamp);
                text.text = get(cursor, "text");
                text.title = get(cursor, "title");
                text.description = get(cursor, "description");
                text.url = get(cursor, "url");
                message = text;
            } else if (mediaType == MessageRow.REVOKED) {
                message = new RevokedMessage(key, timestamp);
            } else {
                // Any type other than text, revoked or document still becomes a LinkMessage, so
                // images, audio and the like all share this class.
                LinkMessage media = mediaType == MessageRow.DOCUMENT ? new DocumentMessage(key, timestamp) : new LinkMessage(key, timestamp);
                media.text = get(cursor, "text");
                media.snippet = get(cursor, "description");
                media.mimeType = get(cursor, "mime_type");
                media.fileName = get(cursor, "file_name");
                String path = get(cursor, "file_path");
                // A recorded path whose file no longer exists gives MediaData a null file, the
                // same as a row with no path.
                media.mediaData = new MediaData(path != null && new File(path).exists() ? new File(path) : null);
                if (media instanceof DocumentMessage) {
                    ((DocumentMessage) media).title = get(cursor, "title");
                    ((DocumentMessage) media).pageCount = cursor.getInt(cursor.getColumnIndexOrThrow("page_count"));
                }
                message = media;
            }
            // The type is set after construction, so a LinkMessage still carries the exact media
            // type from the row.
            message.mediaType = mediaType;
            message.starred = cursor.getInt(cursor.getColumnIndexOrThrow("starred")) != 0;
            // A null thumbnail column gives a null array.
            message.thumbnail = cursor.getBlob(cursor.getColumnIndexOrThrow("thumbnail"));
            message.sender = UserJid.fromString(get(cursor, "sender"));
            return message;
        }

        private static String get(Cursor cursor, String column) {
            return cursor.getString(cursor.getColumnIndexOrThrow(column));
        }
    }
}
