package com.app;

/** The address book did not sync with the server in time. */
public class SyncTimeoutException extends Exception {
}
