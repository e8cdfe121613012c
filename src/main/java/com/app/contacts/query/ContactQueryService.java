package com.app.contacts.query;

import android.util.Pair;

import app.core.server.ChatServer;

/** Asks the chat server about phone numbers. */
public class ContactQueryService {
    private static final ContactQueryService instance = new ContactQueryService();

    public static ContactQueryService getInstance() {
        return instance;
    }

    /** @return the server's answer, or null when it cannot be asked. */
    public Pair<LookupStatus, LookupResult> query(ContactQueryType type, String number) {
        return ChatServer.getInstance().queryContact(number);
    }
}
