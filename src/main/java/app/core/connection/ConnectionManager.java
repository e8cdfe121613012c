package app.core.connection;

import app.core.server.ChatServer;

import java.util.concurrent.CopyOnWriteArrayList;

/** The app's connection to the chat server: whether it is up, and who hears when that changes. */
public class ConnectionManager {
    private static final ConnectionManager instance = new ConnectionManager();
    /**
     * Copy-on-write means each notification walks a snapshot, so listeners may add or remove
     * themselves while it runs.
     */
    private final CopyOnWriteArrayList<ConnectionListener> listeners = new CopyOnWriteArrayList<>();

    public interface ConnectionListener {
        void onConnectionChange(boolean connected);
    }

    public static ConnectionManager getInstance() {
        return instance;
    }

    public boolean isConnected() {
        // The state is read from the server each time; nothing is cached here.
        return ChatServer.getInstance().connected;
    }

    public void addListener(ConnectionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ConnectionListener listener) {
        listeners.remove(listener);
    }

    /** The connection came up or went down: each listener hears it, on the thread that saw it. */
    public void onConnectionChange(boolean connected) {
        for (ConnectionListener listener : listeners) {
            listener.onConnectionChange(connected);
        }
    }
}
