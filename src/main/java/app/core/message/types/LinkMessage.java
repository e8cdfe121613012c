package app.core.message.types;

import app.core.MediaData;
import app.core.message.MessageRow;

/** A message that carries media (an image, a video, a document...); its text is the caption. */
public class LinkMessage extends MessageRow {
    public String snippet;
    public MediaData mediaData;
    public String mimeType;
    public String fileName;

    public LinkMessage(Key key, long timestamp) {
        super(key, timestamp);
    }

    /**
     * The body is the caption: the same field as text.
     */
    public String getBody() {
        return text;
    }
}
