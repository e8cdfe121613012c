package app.core.registration;

import app.core.ContactManager;
import app.core.contacts.ContactSync;
import app.core.jid.UserJid;
import app.core.server.ChatServer;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.torvarix.Me;

/**
 * STAND-IN for signing in (an outside service that is not rebuilt): signs the number ("+" and digits)
 * in, the chat server opens its account, and the app gets its own account from that one number and syncs its contacts.
 */
public final class SignIn {
    private SignIn() {
    }

    /** @return the own jid. */
    public static UserJid signIn(String number) {
        int cc;
        try {
            cc = PhoneNumberUtil.getInstance().parse(number, null).getCountryCode();
        } catch (NumberParseException e) {
            throw new IllegalArgumentException(number, e);
        }
        UserJid jid = ChatServer.getInstance().registerAccount(number);
        ContactManager.getInstance().me = new Me(Integer.toString(cc), jid.user);
        ContactManager.getInstance().selfJid = jid;
        ContactSync.getInstance().onChange(false);
        return jid;
    }
}
