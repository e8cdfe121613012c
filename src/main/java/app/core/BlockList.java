package app.core;

import app.core.jid.UserJid;

/** The contacts the user has blocked. */
public interface BlockList {
    /** Unblocks the jid here and on the chat server. */
    void unblock(UserJid jid);
}
