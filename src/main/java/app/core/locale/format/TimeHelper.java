package app.core.locale.format;

import app.core.system.locale.SettingsStore;

import java.text.DateFormat;
import java.util.Date;

/** A time of day in the locale's form. */
public final class TimeHelper {
    private TimeHelper() {
    }

    public static String format(SettingsStore strings, long ms) {
        // SHORT time style, in the settings' locale and the device's default time zone.
        return DateFormat.getTimeInstance(DateFormat.SHORT, strings.getLocale()).format(new Date(ms));
    }
}
