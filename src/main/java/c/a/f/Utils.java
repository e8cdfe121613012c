package c.a.f;

import app.core.security.DeviceKeyStore;
import app.core.system.locale.SettingsStore;
import app.core.util.Log;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.torvarix.R;

import java.security.GeneralSecurityException;
import java.text.DateFormat;
import java.util.Date;

/** Own helpers. */
public final class Utils {
    private Utils() {
    }

    /** @return the time left, as whole minutes under an hour, else whole hours, rounded up; 0 minutes when none is left. */
    public static String formatTimeLeft(SettingsStore strings, long millis) {
        // Rounds up to whole minutes: 61000 ms gives 2 and 1 ms gives 1. Zero or negative time
        // gives 0.
        long minutes = Math.max(0, (millis + 59999) / 60000);
        if (minutes < 60) {
            return strings.getQuantityString(R.plurals.live_location_minutes_left, (int) minutes, minutes);
        }
        // Rounds up again, so 60 minutes gives 1 hour and 61 minutes gives 2.
        long hours = (minutes + 59) / 60;
        return strings.getQuantityString(R.plurals.live_location_hours_left, (int) hours, hours);
    }

    /** @return the number's digits only, or null for null. */
    public static String digitsOnly(String number) {
        // Punctuation and letters are dropped, so "+1 (555) 010" gives "1555010".
        return number == null ? null : PhoneNumberUtil.normalizeDigitsOnly(number);
    }

    /** Makes sure the device's key store holds a key under the alias. */
    public static void ensureKey(String alias) {
        try {
            // An existing key is kept; a key is made only when the alias has none.
            if (!DeviceKeyStore.containsAlias(alias)) DeviceKeyStore.generateKey(alias);
        } catch (GeneralSecurityException e) {
            // A failure is logged and not thrown, so the caller goes on even when no key exists.
            Log.e("no key for " + alias, e);
        }
    }

    /** @return the day of the time in the locale's medium form, or, to be read aloud, its long form. */
    public static String formatDate(SettingsStore strings, long ms, boolean forAccessibility) {
        // The day is formatted in the app's locale. The time of day is not shown.
        return DateFormat.getDateInstance(forAccessibility ? DateFormat.LONG : DateFormat.MEDIUM, strings.getLocale()).format(new Date(ms));
    }

    /** @return the text as an int, or the fallback when it is no number. */
    public static int parseInt(String text, int fallback) {
        try {
            // Spaces around the digits are allowed, so " 42 " gives 42.
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            // A null text throws here as well, so it also gives the fallback.
            return fallback;
        }
    }

    /** @return the text as a long, or the fallback when it is no number. */
    public static long parseLong(String text, long fallback) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
