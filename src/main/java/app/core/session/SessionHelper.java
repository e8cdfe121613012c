package app.core.session;

/** The session's state; only looked up by the details screen. */
public class SessionHelper {
    /**
     * One shared instance with no fields of its own.
     */
    private static final SessionHelper instance = new SessionHelper();

    public static SessionHelper getInstance() {
        return instance;
    }
}
