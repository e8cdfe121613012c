package app.core.jid;

/** A string that is no jid. */
public class InvalidJidException extends Exception {
    public InvalidJidException(String raw) {
        // The message carries the raw input; null input reads "invalid jid: null".
        super("invalid jid: " + raw);
    }
}
