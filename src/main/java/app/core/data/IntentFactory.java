package app.core.data;

/** Intents to the app's screens; the emoji popup is handed it. */
public class IntentFactory {
    /**
     * One shared instance, created when the class loads.
     */
    private static final IntentFactory instance = new IntentFactory();

    public static IntentFactory getInstance() {
        return instance;
    }
}
