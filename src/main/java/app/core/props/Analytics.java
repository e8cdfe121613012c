package app.core.props;

/** Usage analytics: nothing is logged in this build. */
public class Analytics {
    /**
     * One shared instance with no fields of its own.
     */
    private static final Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }
}
