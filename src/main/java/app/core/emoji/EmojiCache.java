package app.core.emoji;

/** The emoji images that the app draws in place of emoji characters; it holds none, so the system font draws them. */
public class EmojiCache {
    private static final EmojiCache instance = new EmojiCache();

    public static EmojiCache getInstance() {
        return instance;
    }
}
