package com.app.contacts.query;

import android.util.Pair;

import app.core.contacts.ContactSync;
import app.core.jid.UserJid;
import app.core.server.ChatServer;

/** Asks the chat server about phone numbers. */
public class ContactQueryService {
    private static final ContactQueryService instance = new ContactQueryService();

    public static ContactQueryService getInstance() {
        return instance;
    }

    /** @return the server's answer, or null when it cannot be asked; the number is sent as the sync reads it (a trunk prefix dropped). */
    public Pair<LookupStatus, LookupResult> query(ContactQueryType type, String number) {
        UserJid jid = ContactSync.toJid(number);
        // When the sync cannot make a jid of the number, the number is sent as typed.
        return ChatServer.getInstance().queryContact(jid == null ? number : jid.user);
    }
}
