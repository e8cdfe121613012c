package app.core.settings;

import app.core.ContactManager;

/** The app's settings. */
public class AppPreferences {
    private static final AppPreferences instance = new AppPreferences();

    public static AppPreferences getInstance() {
        return instance;
    }

    /** @return the own calling code, or "" before registration. */
    public String getDefaultCountryCode() {
        ContactManager contactManager = ContactManager.getInstance();
        return contactManager.me == null ? "" : contactManager.me.cc;
    }
}
