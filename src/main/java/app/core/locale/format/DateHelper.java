/*
 * Formats an instant in milliseconds as a medium-length date in the settings store's locale, with
 * a new DateFormat on each call.
 */
package app.core.locale.format;

import app.core.system.locale.SettingsStore;

import java.text.DateFormat;
import java.util.Date;

/** A day's date in the locale's form. */
public final class DateHelper {
    private DateHelper() {
    }

    public static String format(SettingsStore strings, long ms) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, strings.getLocale()).format(new Date(ms));
    }
}
