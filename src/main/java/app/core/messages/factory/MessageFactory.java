package app.core.messages.factory;

import app.core.WebPageInfo;
import app.core.jid.ChatJid;
import app.core.jid.Jid;
import app.core.message.MessageRow;
import app.core.message.types.TextMessage;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

/** Makes the messages that the user writes. */
public class MessageFactory {
    /** An own text message to the chat, with a new id; with a link preview, the preview's title, description, address and thumbnail. */
    public TextMessage createTextMessage(ChatJid jid, String text, long timestamp, WebPageInfo preview, MessageRow quoted, List<Jid> mentions) {
        // A UUID's 32 hex digits, without dashes, in upper case.
        String id = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
        // fromMe is true: the user wrote it.
        TextMessage message = new TextMessage(new MessageRow.Key(jid, true, id), timestamp);
        message.text = text;
        if (preview != null) {
            message.title = preview.title;
            message.description = preview.description;
            message.url = preview.url;
            // The preview's thumbnail becomes the message's own thumbnail.
            message.thumbnail = preview.thumbnail;
        }
        return message;
    }
}
