package c.a.f;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

/** Own text helpers. */
public final class p {
    private p() {
    }

    /** @return the number's digits only, or null for null. */
    public static String f(String number) {
        return number == null ? null : PhoneNumberUtil.normalizeDigitsOnly(number);
    }
}
