package com.app.contacts;

import app.core.jid.Jid;

/** Phone numbers of jids. */
public final class JidFormatter {
    private JidFormatter() {
    }

    /** @return "+" and the jid's number. */
    public static String toPhoneString(Jid jid) {
        // The jid's user part is taken as the number without its plus: user "4930123" gives
        // "+4930123".
        return "+" + jid.user;
    }
}
