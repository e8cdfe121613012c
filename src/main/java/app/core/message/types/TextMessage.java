package app.core.message.types;

import app.core.message.MessageRow;

import com.torvarix.TextData;

/** A written message; with a link, the link's preview (title, description, url); a text status also has its colours and font. */
public class TextMessage extends MessageRow {
    public String title;
    public String description;
    public String url;
    /** A text status's background, text colour and font; null for a chat message. */
    public TextData textData;

    /**
     * mediaType stays at its default, TEXT.
     */
    public TextMessage(Key key, long timestamp) {
        super(key, timestamp);
    }

    public void setTextData(TextData textData) {
        this.textData = textData;
    }
}
