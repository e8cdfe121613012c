package app.core.message.types;

import app.core.message.MessageRow;

/** A message that its writer deleted for everyone. */
public class RevokedMessage extends MessageRow {
    public RevokedMessage(Key key, long timestamp) {
        super(key, timestamp);
        // Replaces the default TEXT.
        mediaType = REVOKED;
    }
}
