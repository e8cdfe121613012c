package app.core.system.locale;

import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;
import android.view.View;

import app.core.system.ContextHolder;

import java.text.NumberFormat;
import java.util.Locale;

/** The app's strings and number formats in the current locale. */
public class SettingsStore {
    private static final SettingsStore instance = new SettingsStore();

    public static SettingsStore getInstance() {
        return instance;
    }

    public String getString(int id) {
        return ContextHolder.getInstance().context.getString(id);
    }

    public NumberFormat getNumberFormat() {
        return NumberFormat.getInstance(getLocale());
    }

    public Locale getLocale() {
        // The first of the configuration's locales, the one the user prefers.
        return ContextHolder.getInstance().context.getResources().getConfiguration().getLocales().get(0);
    }

    public String getString(int id, Object... args) {
        return ContextHolder.getInstance().context.getString(id, args);
    }

    public String getQuantityString(int id, int quantity, Object... args) {
        return ContextHolder.getInstance().context.getResources().getQuantityString(id, quantity, args);
    }

    public String getPlural(int id, int quantity) {
        // No format arguments are passed: the quantity only picks the plural form.
        return getQuantityString(id, quantity);
    }

    public boolean isRtl() {
        // The layout direction comes from the configuration, not from the text itself.
        return ContextHolder.getInstance().context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** Sets the text in its own direction inside text of the locale's direction. */
    public CharSequence adjustDirection(String text) {
        // The direction is guessed from the text's content, so a right-to-left name keeps its
        // order inside left-to-right text.
        return BidiFormatter.getInstance(isRtl()).unicodeWrap(text);
    }

    /** Keeps the text, a phone number say, left to right inside text of either direction. */
    public String forceLtr(String text) {
        return BidiFormatter.getInstance(isRtl()).unicodeWrap(text, TextDirectionHeuristics.LTR);
    }

    public String getPlural(int id, long quantity, Object... args) {
        // The cast keeps the low 32 bits, so 4294967297 becomes 1 and picks the plural form of 1.
        return getQuantityString(id, (int) quantity, args);
    }
}
