package app.core.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import app.core.ChatListStore;
import app.core.jid.ChatJid;
import app.core.message.MessageRow;
import app.core.message.types.TextMessage;
import app.core.text.EmptyChecker;

/** The messages of all chats, in the message database; a chat's first message adds the chat. */
public class MessageStore {
    private static final MessageStore instance = new MessageStore();
    public final ChatListStore chats = ChatListStore.getInstance();

    public static MessageStore getInstance() {
        return instance;
    }

    public void addMessage(MessageRow message) {
        chats.addChat((ChatJid) message.key.remoteJid, message.timestamp);
        ContentValues values = new ContentValues();
        values.put("chat", message.key.remoteJid.getRawJid());
        values.put("key_id", message.key.id);
        values.put("from_me", message.key.fromMe ? 1 : 0);
        values.put("sender", message.sender == null ? null : message.sender.getRawJid());
        values.put("timestamp", message.timestamp);
        values.put("action", message.action);
        values.put("participants", message.participants == null ? null : TextUtils.join(",", EmptyChecker.toRawStrings(message.participants)));
        values.put("thumbnail", message.thumbnail);
        values.put("text", message.getText());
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
        }
        MessageDatabase.get().insertOrThrow("messages", null, values);
        chats.notifyChanged();
    }

    /** @return the chat's latest message, or null when it has none. */
    public MessageRow getLastMessage(ChatJid chat) {
        try (Cursor cursor = MessageDatabase.get().query("messages", new String[] {"key_id", "from_me", "timestamp", "text"},
                "chat = ?", new String[] {chat.getRawJid()}, null, null, "timestamp DESC, _id DESC", "1")) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            MessageRow message = new MessageRow(new MessageRow.Key(chat, cursor.getInt(1) != 0, cursor.getString(0)), cursor.getLong(2));
            message.text = cursor.getString(3);
            return message;
        }
    }
}
