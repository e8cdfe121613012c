package app.core.system;

/** The app's clock. */
public class Clock {
    private static final Clock instance = new Clock();

    public static Clock getInstance() {
        return instance;
    }

    /** How far the device's time is set from the real time, in ms. */
    public volatile long offsetMs;

    /** @return the time in ms since the epoch. */
    public long now() {
        // offsetMs is volatile, so an offset set on one thread is seen here on any other. An
        // offset of 0 gives the device's own time.
        return System.currentTimeMillis() + offsetMs;
    }
}
