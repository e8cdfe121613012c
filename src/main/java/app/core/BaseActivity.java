package app.core;

import app.core.settings.AppPreferences;

import com.torvarix.DialogToastActivity;

/** The app's base Activity. */
public class BaseActivity extends DialogToastActivity {
    public final AppPreferences prefs = AppPreferences.getInstance();
}
