package com.torvarix.youbasha.ui.YoSettings;

/** A settings screen opened from AllSettings; its settings are not in this build: it opens empty. */
public class Support extends BaseSettingsActivity {
}
