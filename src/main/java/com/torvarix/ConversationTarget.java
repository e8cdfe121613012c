package com.torvarix;

import app.core.jid.ChatJid;

/** The chat that the chat screen opens, with the text and the time it was asked with. */
public class ConversationTarget {
    public final ChatJid jid;
    public final String text;
    public final long timestamp;

    private ConversationTarget(ChatJid jid, String text, long timestamp) {
        this.jid = jid;
        this.text = text;
        this.timestamp = timestamp;
    }

    public static ConversationTarget create(ChatJid jid, String text, long timestamp) {
        return new ConversationTarget(jid, text, timestamp);
    }
}
