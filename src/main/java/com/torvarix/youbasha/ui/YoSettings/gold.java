package com.torvarix.youbasha.ui.YoSettings;

import android.view.View;

/** Opens the GoldenApps screen from AllSettings. The index is stored but never read. */
public final class gold implements View.OnClickListener {
    public final int index;
    public final AllSettings settings;
    public final View view;

    public gold(AllSettings allSettings, View view, int index) {
        this.index = index;
        this.settings = allSettings;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // The view given at construction is passed on, not the one tapped. settings is the
        // Activity that starts the screen.
        settings.startActivity(BaseSettingsActivity.createIntent(view, settings, GoldenApps.class));
    }
}
