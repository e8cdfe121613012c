package app.core.settings;

import android.content.SharedPreferences;

import app.core.ContactManager;

/** The app's settings. */
public class AppPreferences {
    private static final AppPreferences instance = new AppPreferences();

    public static AppPreferences getInstance() {
        return instance;
    }

    /** The app's shared preferences, set when the app starts. */
    public SharedPreferences prefs;

    /** @return the own calling code, or "" before registration. */
    public String getDefaultCountryCode() {
        ContactManager contactManager = ContactManager.getInstance();
        return contactManager.me == null ? "" : contactManager.me.cc;
    }
}
