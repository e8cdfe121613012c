package app.core.emoji;

/** The emoji images that texts show; Android's own emoji font serves them in this build. */
public class EmojiCache {
    private static final EmojiCache instance = new EmojiCache();

    public static EmojiCache getInstance() {
        return instance;
    }
}
