package app.core.message.types;

import app.core.message.MessageRow;

/** A written message; with a link, the link's preview (title, description, url). */
public class TextMessage extends MessageRow {
    public String text;
    public String title;
    public String description;
    public String url;

    public TextMessage(Key key, long timestamp) {
        super(key, timestamp);
    }

    public String getText() {
        return text;
    }
}
