package app.core.payments;

/** The payments settings; only looked up by the details screen. */
public class PaymentSettings {
    private static final PaymentSettings instance = new PaymentSettings();

    /**
     * One shared instance for the process; the class holds no state.
     */
    public static PaymentSettings getInstance() {
        return instance;
    }
}
