package app.core.emoji;

/** Unsent drafts; the emoji popup is handed it, a status keeps no draft. */
public class DraftStore {
    /**
     * One shared instance, created when the class loads.
     */
    private static final DraftStore instance = new DraftStore();

    public static DraftStore getInstance() {
        return instance;
    }
}
