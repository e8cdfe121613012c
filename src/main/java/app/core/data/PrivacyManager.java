/*
 * Stores the user's privacy choices in the "privacy" shared preferences. The preferences are
 * fetched from the current context on each call.
 */
package app.core.data;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.system.ContextHolder;

/** The user's privacy choices: here, whether the user has confirmed who sees a status. */
public class PrivacyManager {
    private static final PrivacyManager instance = new PrivacyManager();

    public static PrivacyManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        // Asking for the preferences each time means a new context held by ContextHolder is picked
        // up without any cached handle.
        return ContextHolder.getInstance().context.getSharedPreferences("privacy", Context.MODE_PRIVATE);
    }

    public boolean hasConfirmedFirstStatus() {
        // This reads false until setFirstStatusConfirmed has been called once. After that it stays
        // true.
        return prefs().getBoolean("first_status_confirmed", false);
    }

    public void setFirstStatusConfirmed() {
        // apply writes to disk asynchronously, but later reads already see true.
        prefs().edit().putBoolean("first_status_confirmed", true).apply();
    }
}
