package app.core.system.locale;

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
        return ContextHolder.getInstance().context.getResources().getConfiguration().getLocales().get(0);
    }
}
