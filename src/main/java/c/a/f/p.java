package c.a.f;

import app.core.system.locale.SettingsStore;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.torvarix.R;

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
}
