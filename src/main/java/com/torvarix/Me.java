package com.torvarix;

/** The own registration: calling code and jid. */
public class Me {
    public final String cc;
    public final String jabber_id;

    /**
     * Both values are stored as given; nothing here checks them.
     */
    public Me(String cc, String jabber_id) {
        this.cc = cc;
        this.jabber_id = jabber_id;
    }
}
