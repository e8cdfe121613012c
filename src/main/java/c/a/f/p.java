package c.a.f;

import app.core.system.locale.SettingsStore;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.torvarix.R;

import java.text.DateFormat;
import java.util.Date;

/** Own text helpers. */
public final class p {
    private p() {
    }

    /** @return the time left, as whole minutes under an hour, else whole hours, rounded up; 0 minutes when none is left. */
    public static String g(SettingsStore strings, long millis) {
        long minutes = Math.max(0, (millis + 59999) / 60000);
        if (minutes < 60) {
            return strings.getQuantityString(R.plurals.live_location_minutes_left, (int) minutes, minutes);
        }
        long hours = (minutes + 59) / 60;
        return strings.getQuantityString(R.plurals.live_location_hours_left, (int) hours, hours);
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
