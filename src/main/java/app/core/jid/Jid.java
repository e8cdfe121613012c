package app.core.jid;

/** An address on the chat server: "user@server", compared by its raw string. */
public class Jid {
    public static final String USER_SERVER = "s.torvarix.net";
    public static final String GROUP_SERVER = "g.torvarix.net";
    public static final String BROADCAST_SERVER = "broadcast";

    public final String user;
    public final String server;

    Jid(String user, String server) {
        this.user = user;
        this.server = server;
    }

    /** Parses a raw jid; a phone number "+digits" gives that number's user jid. */
    public static Jid fromString(String raw) throws InvalidJidException {
        if (raw == null) {
            throw new InvalidJidException("null");
        }
        int at = raw.indexOf('@');
        // A bare number of 1 to 20 digits, with or without "+", is a phone number: "+12345" gives
        // user "12345" at USER_SERVER.
        if (at < 0 && raw.matches("\\+?[0-9]{1,20}")) {
            return new UserJid(raw.startsWith("+") ? raw.substring(1) : raw);
        }
        // With no "@", at is -1, so the user is "" and substring(0) takes the whole string as the
        // server.
        String user = at < 0 ? "" : raw.substring(0, at);
        String server = raw.substring(at + 1);
        if (USER_SERVER.equals(server) && user.matches("[0-9]{1,20}")) {
            return new UserJid(user);
        } else if (GROUP_SERVER.equals(server) && user.length() > 0) {
            return new GroupJid(user);
        } else if (BROADCAST_SERVER.equals(server) && user.length() > 0) {
            return new BroadcastJid(user);
        } else if (USER_SERVER.equals(server) && user.isEmpty()) {
            // The bare user server, with no user, is the server's own jid: a plain Jid, not a
            // ChatJid.
            return new Jid(user, server);
        }
        throw new InvalidJidException(raw);
    }

    /** @return the raw jid parsed as that type, or null for null, a bad jid or another type. */
    static <T extends Jid> T parseAs(String raw, Class<T> type) {
        try {
            Jid jid = fromString(raw);
            // isInstance turns a parse of the wrong type into null rather than a
            // ClassCastException.
            return type.isInstance(jid) ? type.cast(jid) : null;
        } catch (InvalidJidException e) {
            return null;
        }
    }

    public String getRawJid() {
        // The server's own jid prints without "@", so its raw form matches what fromString takes.
        return user.isEmpty() ? server : user + "@" + server;
    }

    /** The server itself and its own account "0" are system jids. */
    public boolean isSystemJid() {
        // Either form returns true: the bare server (empty user) and user "0".
        return user.isEmpty() || "0".equals(user);
    }

    @Override
    public boolean equals(Object o) {
        // Equality goes by the raw string alone, so two jids built from the same user and server
        // are equal whatever their class; hashCode follows the same string.
        return o instanceof Jid && getRawJid().equals(((Jid) o).getRawJid());
    }

    @Override
    public int hashCode() {
        return getRawJid().hashCode();
    }

    @Override
    public String toString() {
        return getRawJid();
    }
}
