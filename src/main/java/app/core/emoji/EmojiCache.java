package app.core.emoji;

/** The emoji art cache; the emoji here are plain text, so it holds nothing. */
public class EmojiCache {
    /**
     * One shared instance, created when the class loads.
     */
    private static final EmojiCache instance = new EmojiCache();

    public static EmojiCache getInstance() {
        return instance;
    }
}
