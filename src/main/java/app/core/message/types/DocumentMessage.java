package app.core.message.types;

/** A document: its title and page count beside the media's file. */
public class DocumentMessage extends LinkMessage {
    public String title;
    public int pageCount;

    public DocumentMessage(Key key, long timestamp) {
        super(key, timestamp);
        // Replaces the default TEXT.
        mediaType = DOCUMENT;
    }
}
