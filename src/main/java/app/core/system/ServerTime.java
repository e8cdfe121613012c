package app.core.system;

/** The chat server's clock against the device's. */
public class ServerTime {
    private static final ServerTime instance = new ServerTime();
    /** Device time less server time, in ms. */
    public volatile long offset;

    public static ServerTime getInstance() {
        return instance;
    }

    public long toLocalTime(long serverTime) {
        // A server time of 1000 with an offset of 250 reads as 1250 on the device.
        return serverTime + offset;
    }
}
