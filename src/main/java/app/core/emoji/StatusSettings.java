package app.core.emoji;

/** The status settings; the emoji popup is handed them. */
public class StatusSettings {
    /**
     * The one shared instance; the class has no fields of its own.
     */
    public static final StatusSettings instance = new StatusSettings();
}
