package app.core.protocol;

import java.util.LinkedHashMap;
import java.util.Map;

/** One element of the payment protocol: a tag with attributes, and child nodes or data. */
public class ProtocolNode {
    public final String tag;
    public final ProtocolAttribute[] attributes;
    public final ProtocolNode[] children;
    public final byte[] data;

    public ProtocolNode(String tag, ProtocolAttribute[] attributes, ProtocolNode[] children, byte[] data) {
        this.tag = tag;
        // Null arrays become empty ones, so getAttributes and getChild can loop without null
        // checks.
        this.attributes = attributes != null ? attributes : new ProtocolAttribute[0];
        this.children = children != null ? children : new ProtocolNode[0];
        this.data = data;
    }

    /**
     * The child must not be null: getChild reads the tag of every child.
     */
    public ProtocolNode(String tag, ProtocolAttribute[] attributes, ProtocolNode child) {
        this(tag, attributes, new ProtocolNode[]{child}, null);
    }

    /** @return the attribute's value, or null when the node has none. */
    public String getAttribute(String key) {
        return getAttributes().get(key);
    }

    /**
     * A fresh ordered copy on each call; with a repeated key the later value wins, in the first
     * one's place.
     */
    public Map<String, String> getAttributes() {
        Map<String, String> map = new LinkedHashMap<>();
        for (ProtocolAttribute attribute : attributes) {
            if (attribute.value != null) {
                map.put(attribute.key, attribute.value);
            }
        }
        return map;
    }

    /** @return the first child with the tag, or null. */
    public ProtocolNode getChild(String tag) {
        for (ProtocolNode child : children) {
            if (child.tag.equals(tag)) {
                return child;
            }
        }
        return null;
    }
}
