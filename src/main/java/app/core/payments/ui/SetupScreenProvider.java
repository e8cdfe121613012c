package app.core.payments.ui;

/** Names the bloks screen that payment setup starts on. */
public class SetupScreenProvider {
    private static final SetupScreenProvider instance = new SetupScreenProvider();

    public static SetupScreenProvider getInstance() {
        return instance;
    }

    /**
     * The name is fixed, so every setup starts on the same screen.
     */
    public String getSetupScreenName() {
        return "payments_setup";
    }
}
