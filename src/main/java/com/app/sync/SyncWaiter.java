package com.app.sync;

import app.core.contacts.ContactSync;

import com.app.SyncTimeoutException;

/** Waits for the address book's sync with the chat server (ContactSync). */
public class SyncWaiter {
    private static final SyncWaiter instance = new SyncWaiter();

    public static SyncWaiter getInstance() {
        return instance;
    }

    public void waitFor(long ms) throws SyncTimeoutException {
        // Blocks for up to ms and throws SyncTimeoutException when the sync is not done by then.
        ContactSync.getInstance().waitFor(ms);
    }
}
