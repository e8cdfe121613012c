package com.torvarix.youbasha.ui.YoSettings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/** Base of the settings screens built from preferences. */
public class BasePreferenceActivity extends PreferenceActivity {
    protected void onCreatePrivate(Bundle bundle) {
        // Reaches PreferenceActivity.onCreate even when a subclass overrides onCreate.
        super.onCreate(bundle);
    }
}
