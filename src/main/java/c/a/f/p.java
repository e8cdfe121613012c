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

    /** @return the text as an int, or the fallback when it is no number. */
    public static int a(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** @return the text as a long, or the fallback when it is no number. */
    public static long a(String text, long fallback) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
