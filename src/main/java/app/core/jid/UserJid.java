package app.core.jid;

/** A user's account: "digits@s.torvarix.net". */
public class UserJid extends ChatJid {
    UserJid(String user) {
        super(user, USER_SERVER);
    }

    /** @return the user jid, or null for null or anything else. */
    public static UserJid fromString(String raw) {
        // A bare "+12345" also passes here and gives "12345" at USER_SERVER.
        return parseAs(raw, UserJid.class);
    }

    public static boolean isNull(Jid jid) {
        return jid == null;
    }
}
