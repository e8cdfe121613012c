package app.core.system;

/** The app's clock. */
public class Clock {
    private static final Clock instance = new Clock();

    public static Clock getInstance() {
        return instance;
    }

    /** @return the time in ms since the epoch. */
    public long now() {
        return System.currentTimeMillis();
    }
}
