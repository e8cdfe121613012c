package app.core.protocol;

/** One attribute of a protocol node. */
public class ProtocolAttribute {
    public final String key;
    public final String value;

    /**
     * The value may be null; the node's getAttributes then leaves the key out.
     */
    public ProtocolAttribute(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
