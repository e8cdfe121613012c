package com.torvarix.youbasha.ui.YoSettings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.core.BaseActivity;

/** Base of the settings screens. */
public class BaseSettingsActivity extends BaseActivity {
    /** Set when a changed setting needs the home screen restarted on leaving the settings. */
    public static boolean mustRestart;

    /** The Intent that opens a settings screen from the row that was tapped. */
    public static Intent createIntent(View view, Activity activity, Class<?> screen) {
        // The tapped view is not read; the Intent names only the screen class.
        return new Intent(activity, screen);
    }
}
