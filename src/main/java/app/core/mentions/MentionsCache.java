package app.core.mentions;

/** Mentions in chats; a status mentions no one. */
public class MentionsCache {
    /**
     * Made once when the class loads; the class keeps no state.
     */
    private static final MentionsCache instance = new MentionsCache();

    public static MentionsCache getInstance() {
        return instance;
    }
}
