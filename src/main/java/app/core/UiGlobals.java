package app.core;

/** The app's UI-wide state, handed to the text helpers. */
public class UiGlobals {
    private static final UiGlobals instance = new UiGlobals();

    public static UiGlobals getInstance() {
        return instance;
    }
}
