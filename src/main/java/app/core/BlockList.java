package app.core;

import app.core.jid.UserJid;

/** The contacts the user has blocked. */
public interface BlockList {
    /** @return whether the jid is blocked; null never is. */
    boolean isBlocked(UserJid jid);

    /** Unblocks the jid here and on the chat server. */
    void unblock(UserJid jid);
}
