package c.a.f;

import app.core.system.locale.SettingsStore;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.DateFormat;
import java.util.Date;

/** Own text helpers. */
public final class p {
    private p() {
    }

    /** @return the number's digits only, or null for null. */
    public static String f(String number) {
        return number == null ? null : PhoneNumberUtil.normalizeDigitsOnly(number);
    }

    /** @return the day of the time in the locale's medium form, or, to be read aloud, its long form. */
    public static String a(SettingsStore strings, long ms, boolean forAccessibility) {
        return DateFormat.getDateInstance(forAccessibility ? DateFormat.LONG : DateFormat.MEDIUM, strings.getLocale()).format(new Date(ms));
    }
}
