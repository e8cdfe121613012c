package com.app.contacts.query;

/** How a contact query went. */
public enum LookupStatus {
    UP_TO_DATE_UNCHANGED,
    RATE_LIMITED;

    public boolean isSuccess() {
        // Only this counts as success, so RATE_LIMITED is treated like any failure.
        return this == UP_TO_DATE_UNCHANGED;
    }
}
