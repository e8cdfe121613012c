package app.core.media;

/** Loads emoji art; the emoji set here is plain text, drawn by the system's font. */
public class EmojiLoader {
    /**
     * Made once when the class loads; getInstance always returns this object.
     */
    private static final EmojiLoader instance = new EmojiLoader();

    public static EmojiLoader getInstance() {
        return instance;
    }
}
