package c.a.f;

import android.text.format.DateUtils;

import app.core.system.locale.SettingsStore;

/** Formats lengths of time as a clock shows them. */
public final class DurationFormatter {
    private DurationFormatter() {
    }

    /** @return "m:ss", or "h:mm:ss" from an hour on. */
    public static String formatDuration(SettingsStore strings, long seconds) {
        // Below an hour the minutes take two digits, so 75 seconds gives "01:15" and 3725 gives
        // "1:02:05".
        return DateUtils.formatElapsedTime(seconds);
    }
}
