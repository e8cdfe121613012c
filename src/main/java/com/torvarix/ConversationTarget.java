package com.torvarix;

import app.core.jid.ChatJid;

/** The chat that the chat screen opens. */
public class ConversationTarget {
    public final ChatJid jid;

    /**
     * Private, so targets are made only through create.
     */
    private ConversationTarget(ChatJid jid) {
        this.jid = jid;
    }

    /** The text and the time it was asked with are not read by the chat screen. */
    public static ConversationTarget create(ChatJid jid, String text, long timestamp) {
        return new ConversationTarget(jid);
    }
}
