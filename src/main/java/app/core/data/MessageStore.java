/*
 * Writes the messages of every chat into the message database and reads them back, either as
 * single rows or as cursors for search screens. addMessage first adds the chat to the chat list,
 * unless its jid is a pseudo jid. It then inserts one messages row, plus one message_links row for
 * each URL found in the text, and tells ChatObserver and the chat list. queryDocuments and
 * queryLinks share a private builder that adds an optional LIKE filter and a newest-first order,
 * and TransactionFactory turns their rows back into messages. StorageUsageManager sets the
 * pending-deletion mark before deleteMessages runs and clears it afterwards.
 */
package app.core.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.core.os.CancellationSignal;

import app.core.ChatListStore;
import app.core.jid.ChatJid;
import app.core.message.MessageRow;
import app.core.message.types.DocumentMessage;
import app.core.message.types.LinkMessage;
import app.core.message.types.TextMessage;
import app.core.text.EmptyChecker;
import app.core.util.LinkTextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The messages of all chats, in the message database; a chat's first message adds the chat. */
public class MessageStore {
    private static final MessageStore instance = new MessageStore();
    /** The message columns that TransactionFactory reads. */
    private static final String COLUMNS = "m.key_id, m.from_me, m.sender, m.timestamp, m.media_type, m.text, m.starred, m.title,"
            + " m.description, m.url, m.mime_type, m.file_name, m.file_path, m.page_count, m.thumbnail";
    public final ChatListStore chats = ChatListStore.getInstance();

    public static MessageStore getInstance() {
        return instance;
    }

    public void addMessage(MessageRow message) {
        // Only a real chat jid gets a chat-list entry. The cast assumes that any jid which is not
        // a pseudo jid is a ChatJid.
        if (!EmptyChecker.isPseudoJid(message.key.remoteJid)) chats.addChat((ChatJid) message.key.remoteJid, message.timestamp);
        ContentValues values = new ContentValues();
        values.put("chat", message.key.remoteJid.getRawJid());
        values.put("key_id", message.key.id);
        values.put("from_me", message.key.fromMe ? 1 : 0);
        values.put("sender", message.sender == null ? null : message.sender.getRawJid());
        values.put("timestamp", message.timestamp);
        values.put("action", message.action);
        // Participants are stored as one comma-joined string of raw jids. A null list stays null.
        values.put("participants", message.participants == null ? null : TextUtils.join(",", EmptyChecker.toRawStrings(message.participants)));
        values.put("media_type", message.mediaType);
        values.put("starred", message.starred ? 1 : 0);
        values.put("thumbnail", message.thumbnail);
        // The text is read once, before the type branches, and is used both for the text column
        // and for link extraction below.
        String text = message.getText();
        if (message instanceof TextMessage) {
            TextMessage textMessage = (TextMessage) message;
            values.put("title", textMessage.title);
            values.put("description", textMessage.description);
            values.put("url", textMessage.url);
            if (textMessage.textData != null) {
                values.put("background_color", textMessage.textData.backgroundColor);
                values.put("text_color", textMessage.textData.textColor);
                values.put("font_style", textMessage.textData.fontStyle);
            }
        } else if (message instanceof LinkMessage) {
            LinkMessage media = (LinkMessage) message;
            values.put("description", media.snippet);
            values.put("mime_type", media.mimeType);
            values.put("file_name", media.fileName);
            // A missing media file leaves file_path null, so calculateUsage and deleteMessages
            // skip this row.
            values.put("file_path", media.mediaData == null || media.mediaData.file == null ? null : media.mediaData.file.getPath());
            if (media instanceof DocumentMessage) {
                values.put("title", ((DocumentMessage) media).title);
                values.put("page_count", ((DocumentMessage) media).pageCount);
            }
        }
        values.put("text", text);
        SQLiteDatabase db = MessageDatabase.get();
        // Because of the UNIQUE (chat, from_me, key_id) constraint, a duplicate message throws
        // here, before any link rows are written and before anyone is notified.
        long id = db.insertOrThrow("messages", null, values);
        ArrayList<String> links = LinkTextUtil.findAllUrls(text);
        // Every URL gets its position in the text as link_index. For example, a text with two URLs
        // gives rows with indexes 0 and 1, in that order, both pointing at the new message id.
        for (int i = 0; i < links.size(); i++) {
            ContentValues link = new ContentValues();
            link.put("message_id", id);
            link.put("link_index", i);
            db.insertOrThrow("message_links", null, link);
        }
        // Observers are told only after the message and all its link rows are written.
        ChatObserver.INSTANCE.notifyChanged((ChatJid) message.key.remoteJid);
        chats.notifyChanged();
    }

    /** @return the chat's latest message, or null when it has none. */
    public MessageRow getLastMessage(ChatJid chat) {
        // Ordering by timestamp and then by _id, both descending, with a limit of 1 means that of
        // two messages with equal timestamps, the later insert wins.
        try (Cursor cursor = MessageDatabase.get().query("messages", new String[] {"key_id", "from_me", "timestamp", "text"},
                "chat = ?", new String[] {chat.getRawJid()}, null, null, "timestamp DESC, _id DESC", "1")) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Only the key, timestamp and text are filled in, so the result is a plain MessageRow
            // rather than a typed message.
            MessageRow message = new MessageRow(new MessageRow.Key(chat, cursor.getInt(1) != 0, cursor.getString(0)), cursor.getLong(2));
            message.text = cursor.getString(3);
            return message;
        }
    }

    /** The chat's documents; searched by title and file name. */
    public Cursor queryDocuments(ChatJid chat, String query, CancellationSignal signal) {
        // The media type goes in as a string argument because rawQuery binds only strings.
        return query("SELECT m._id AS _id, " + COLUMNS + " FROM messages m WHERE m.chat = ? AND m.media_type = ?",
                "ifnull(m.title, '') || ' ' || ifnull(m.file_name, '')", query, signal, chat.getRawJid(), String.valueOf(MessageRow.DOCUMENT));
    }

    /** One row per link in the chat's messages; searched by text and preview. */
    public Cursor queryLinks(ChatJid chat, String query, CancellationSignal signal) {
        // Each link row joins to its message, so a message with three URLs shows up three times,
        // once per link_index.
        return query("SELECT l._id AS _id, l.link_index, " + COLUMNS + " FROM message_links l JOIN messages m ON m._id = l.message_id WHERE m.chat = ?",
                "ifnull(m.text, '') || ' ' || ifnull(m.title, '') || ' ' || ifnull(m.description, '')", query, signal, chat.getRawJid());
    }

    /** The query's rows, newest first; with a search query, those whose searched text holds it. */
    private Cursor query(String sql, String searched, String query, CancellationSignal signal, String... args) {
        List<String> values = new ArrayList<>(Arrays.asList(args));
        if (!TextUtils.isEmpty(query)) {
            // The search string is wrapped in % on both sides. For example, the query "cat"
            // matches any searched text that contains "cat".
            sql += " AND " + searched + " LIKE ?";
            values.add("%" + query + "%");
        }
        // The final _id is the outer alias. For links, rows of the same message therefore come in
        // link-row insertion order, which follows link_index.
        return MessageDatabase.get().rawQuery(sql + " ORDER BY m.timestamp DESC, m._id DESC, _id", values.toArray(new String[0]),
                (android.os.CancellationSignal) signal.getCancellationSignalObject());
    }

    /** @return the message types whose deletion is under way in the chat, or null when none is. */
    public String getPendingDeletion(ChatJid chat) {
        try (Cursor cursor = MessageDatabase.get().rawQuery("SELECT media_types FROM pending_deletions WHERE chat = ?",
                new String[] {String.valueOf(chat)})) {
            // At most one row can match, since chat is the table's primary key.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** Records the deletion of the chat's messages of these types as under way, or, with null, as ended. */
    public void setPendingDeletion(ChatJid chat, String mediaTypes) {
        SQLiteDatabase db = MessageDatabase.get();
        if (mediaTypes == null) {
            db.delete("pending_deletions", "chat = ?", new String[] {chat.getRawJid()});
        } else {
            ContentValues values = new ContentValues();
            values.put("chat", chat.getRawJid());
            values.put("media_types", mediaTypes);
            // With REPLACE, a second call for the same chat overwrites its media types instead of
            // failing.
            db.insertWithOnConflict("pending_deletions", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /** Deletes the chat's messages of these media types, their links and their media files. */
    public void deleteMessages(ChatJid chat, byte[] mediaTypes) {
        SQLiteDatabase db = MessageDatabase.get();
        // For example, media types {1, 3} give args [jid, "1", "3"] and the where clause "chat = ?
        // AND media_type IN (?,?)".
        String[] args = new String[mediaTypes.length + 1];
        args[0] = chat.getRawJid();
        for (int i = 0; i < mediaTypes.length; i++) {
            args[i + 1] = String.valueOf(mediaTypes[i]);
        }
        String where = "chat = ? AND media_type IN (" + TextUtils.join(",", java.util.Collections.nCopies(mediaTypes.length, "?")) + ")";
        // Media files are removed first, while their paths can still be read from the rows that
        // are about to go.
        try (Cursor cursor = db.query("messages", new String[] {"file_path"}, where + " AND file_path IS NOT NULL", args, null, null, null)) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
        }
        // Link rows must go before the message rows, because this subquery finds their message ids
        // through those rows.
        db.delete("message_links", "message_id IN (SELECT _id FROM messages WHERE " + where + ")", args);
        db.delete("messages", where, args);
        ChatObserver.INSTANCE.notifyChanged(chat);
    }
}
