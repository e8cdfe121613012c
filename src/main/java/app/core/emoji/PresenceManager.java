package app.core.emoji;

/** Who is online; the emoji popup is handed it, the status composer reads nothing from it. */
public class PresenceManager {
    /**
     * One shared instance, created when the class loads.
     */
    private static final PresenceManager instance = new PresenceManager();

    public static PresenceManager getInstance() {
        return instance;
    }
}
