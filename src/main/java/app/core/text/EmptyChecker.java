package app.core.text;

import app.core.jid.Jid;

/** Checks on jids. */
public final class EmptyChecker {
    private EmptyChecker() {
    }

    public static boolean isEmpty(Jid jid) {
        return jid == null || jid.getRawJid().isEmpty();
    }

    /** Pseudo jids stand for no real chat: the server's own and the status broadcast. */
    public static boolean isPseudoJid(Jid jid) {
        return jid != null && (jid.isSystemJid() || "status@broadcast".equals(jid.getRawJid()));
    }
}
