package app.core;

/** What this device and account can do. */
public class Capabilities {
    private static final Capabilities instance = new Capabilities();
    /** Video calls: the row's third action. */
    public static volatile boolean videoCalls = true;

    public static Capabilities getInstance() {
        return instance;
    }

    public static boolean isThirdActionEnabled() {
        // The field is volatile, so a change made on any thread shows at the next read.
        return videoCalls;
    }
}
