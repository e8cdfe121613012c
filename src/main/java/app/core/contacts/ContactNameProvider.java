package app.core.contacts;

import app.core.jid.Jid;
import app.core.jid.UserJid;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/** The name the app shows for a contact. */
public class ContactNameProvider {
    private static final ContactNameProvider instance = new ContactNameProvider();

    public static ContactNameProvider getInstance() {
        return instance;
    }

    /** @return the address-book name or group subject, else the formatted number, else the raw jid. */
    public String getDisplayName(ContactJid contact) {
        // The fields are Objects, so what is shown is their toString.
        if (contact.addressBookEntry != null) {
            return contact.addressBookEntry.toString();
        }
        if (contact.groupMetadata != null) {
            return contact.groupMetadata.toString();
        }
        Jid jid = contact.getJid();
        if (jid instanceof UserJid) {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            try {
                // The leading "+" lets libphonenumber parse with a null region, reading the user
                // part as an international number.
                return util.format(util.parse("+" + jid.user, null), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            } catch (NumberParseException e) {
                // When the number does not parse, the raw user part is shown after a "+".
                return "+" + jid.user;
            }
        }
        // Non-user jids without a name, such as a group whose metadata has not been fetched, show
        // the raw jid.
        return jid.getRawJid();
    }
}
