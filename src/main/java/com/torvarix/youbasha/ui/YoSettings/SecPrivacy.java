package com.torvarix.youbasha.ui.YoSettings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/** The privacy settings, kept in preferences of their own. */
public final class SecPrivacy {
    /**
     * The preferences file is named after the class's simple name, so renaming the class changes
     * which file ag_reset clears.
     */
    private SecPrivacy() {
    }

    /** Resets the privacy settings: clears their preferences. */
    public static void ag_reset(DialogInterface dialog, int which) {
        ((Dialog) dialog).getContext().getSharedPreferences(SecPrivacy.class.getSimpleName(), Context.MODE_PRIVATE)
                .edit().clear().apply();
    }
}
