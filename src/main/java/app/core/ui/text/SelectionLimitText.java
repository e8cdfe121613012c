package app.core.ui.text;

import app.core.system.locale.SettingsStore;

import com.torvarix.R;

/** The message that no more items can be picked. */
public final class SelectionLimitText {
    private SelectionLimitText() {
    }

    public static String format(SettingsStore strings, int limit) {
        // The limit both picks the plural form and fills it: 30 gives the form for 30 with "30" in
        // it.
        return strings.getQuantityString(R.plurals.selection_limit, limit, limit);
    }
}
