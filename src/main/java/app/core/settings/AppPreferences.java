package app.core.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.core.ContactManager;
import app.core.system.ContextHolder;

/** The app's settings. */
public class AppPreferences {
    private static final AppPreferences instance = new AppPreferences();
    /** The app's preferences file, of the running app. */
    public SharedPreferences prefs;

    /**
     * Refreshes prefs on each call while a context is set; before that, prefs keeps its last
     * value, which is null at first.
     */
    public static AppPreferences getInstance() {
        Context context = ContextHolder.getInstance().context;
        if (context != null) {
            instance.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return instance;
    }

    /** @return the own calling code, or "" before registration. */
    public String getDefaultCountryCode() {
        ContactManager contactManager = ContactManager.getInstance();
        return contactManager.me == null ? "" : contactManager.me.cc;
    }
}
