package app.core;

import android.database.Cursor;
import android.database.CursorWrapper;

import app.core.data.TransactionFactory;
import app.core.jid.ChatJid;
import app.core.message.types.LinkMessage;

/** The rows of a chat's media query, each readable as its message. */
public class MediaMessageCursor extends CursorWrapper {
    private final TransactionFactory factory;
    private final ChatJid chat;

    public MediaMessageCursor(ConversationFlags flags, TransactionFactory factory, ChatJid chat, Cursor cursor) {
        super(cursor);
        this.factory = factory;
        this.chat = chat;
    }

    /** @return the message at the current row. */
    public LinkMessage getMessage() {
        // Reads the row the cursor is on. The cast expects a link message and fails on any other
        // type.
        return (LinkMessage) factory.messageReader.readMessage(this, chat, false);
    }
}
