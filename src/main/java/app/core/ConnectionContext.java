package app.core;

/** The connection that requests go out on; the payment classes only pass it along. */
public class ConnectionContext {
    private static final ConnectionContext instance = new ConnectionContext();

    public static ConnectionContext getInstance() {
        // The one shared instance, made when the class loads.
        return instance;
    }
}
