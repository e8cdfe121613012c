package com.app.sync;

import app.core.server.ChatServer;

import com.app.SyncTimeoutException;

/** Waits for the address book's sync with the chat server. */
public class SyncWaiter {
    private static final SyncWaiter instance = new SyncWaiter();

    public static SyncWaiter getInstance() {
        return instance;
    }

    public void waitFor(long ms) throws SyncTimeoutException {
        ChatServer.getInstance().waitForSync(ms);
    }
}
