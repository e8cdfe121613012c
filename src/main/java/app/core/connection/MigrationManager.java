package app.core.connection;

import app.core.server.ChatServer;

/** Opens the connection to the chat server. */
public class MigrationManager {
    private static final MigrationManager instance = new MigrationManager();

    public static MigrationManager getInstance() {
        return instance;
    }

    /**
     * Asks for the connection; ConnectionManager's listeners hear when it is up. Only the job's
     * call exists, so the flags and the two references (types unknown) change nothing here.
     */
    public void connect(boolean flag1, boolean flag2, boolean flag3, boolean flag4, Object ref1, Object ref2, boolean flag5, int n) {
        // Every argument combination makes this same single call.
        ChatServer.getInstance().connect();
    }
}
