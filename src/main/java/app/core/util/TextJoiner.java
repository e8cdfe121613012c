package app.core.util;

import app.core.system.locale.SettingsStore;

/** Joins two texts, in the order of the locale's direction. */
public final class TextJoiner {
    private TextJoiner() {
    }

    public static String join(SettingsStore strings, String first, String second) {
        // Right to left, the parts and separator are written reversed: first "a" and second "b"
        // give "b ,a".
        return strings.isRtl() ? second + " ," + first : first + ", " + second;
    }
}
