package app.core.text;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/** Phone numbers as text. */
public final class LinkifyText {
    private LinkifyText() {
    }

    /** @return the number in international form, "+1 415-555-0100"; plain "+cc national" when it does not parse. */
    public static String formatPhoneNumber(String cc, String national) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            // The leading "+" lets the library read the country code from the number itself, so no
            // default region is needed.
            return util.format(util.parse("+" + cc + national, null), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (NumberParseException e) {
            return "+" + cc + " " + national;
        }
    }
}
