package com.app.contacts.query;

import app.core.jid.Jid;

/** A contact query's answer: status 1 has an account (jid), 2 has none. */
public class LookupResult {
    public int status;
    /**
     * Holds the account for status 1. Status 2 has no account to hold.
     */
    public Jid jid;
}
