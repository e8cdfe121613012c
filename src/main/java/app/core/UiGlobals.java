package app.core;

/** State that the app's screens share. */
public class UiGlobals {
    /**
     * A single shared instance, made when the class loads.
     */
    private static final UiGlobals instance = new UiGlobals();

    public static UiGlobals getInstance() {
        return instance;
    }
}
