package app.core.payments;

import android.content.SharedPreferences;

import app.core.settings.AppPreferences;

/** The holder's full name, kept when a card is added in it. */
public class KycNameStore {
    private static final KycNameStore instance = new KycNameStore();
    private static final String KEY = "payments_kyc_full_name";

    public static KycNameStore getInstance() {
        return instance;
    }

    /** @return the names joined by spaces; never null. */
    public String fullName(String first, String firstLast, String secondLast) {
        // Only the ends are trimmed, so an empty middle name leaves a double space: "Ana", "",
        // "Ruiz" gives "Ana  Ruiz".
        return (first + " " + firstLast + " " + secondLast).trim();
    }

    /** @return the kept full name, or null for none. */
    public String storedFullName() {
        return prefs().getString(KEY, null);
    }

    public void store(String fullName) {
        // apply writes to disk in the background, but storedFullName sees the new value at once.
        prefs().edit().putString(KEY, fullName).apply();
    }

    public void clear() {
        prefs().edit().remove(KEY).apply();
    }

    private static SharedPreferences prefs() {
        return AppPreferences.getInstance().prefs;
    }
}
