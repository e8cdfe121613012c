package app.core.payments.pin;

import android.content.SharedPreferences;

import app.core.settings.AppPreferences;

/** When the server next lets the PIN be tried, after wrong tries. */
public class PinRetryTracker {
    private static final PinRetryTracker instance = new PinRetryTracker();
    private static final String KEY = "payments_pin_next_retry_ts";

    public static PinRetryTracker getInstance() {
        return instance;
    }

    /** @return the time in seconds, 0 when the PIN may be tried now. */
    public long getNextRetryTimestamp() {
        return prefs().getLong(KEY, 0L);
    }

    public void setNextRetryTimestamp(long seconds) {
        // apply() writes asynchronously, but the value reads back at once.
        prefs().edit().putLong(KEY, seconds).apply();
    }

    public void reset() {
        // 0 means the PIN may be tried now, the same as a missing value.
        setNextRetryTimestamp(0L);
    }

    private static SharedPreferences prefs() {
        return AppPreferences.getInstance().prefs;
    }
}
