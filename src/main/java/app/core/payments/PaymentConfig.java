package app.core.payments;

/** The payments configuration; only looked up by the details screen. */
public class PaymentConfig {
    private static final PaymentConfig instance = new PaymentConfig();

    /**
     * One shared instance for the process; the class holds no state.
     */
    public static PaymentConfig getInstance() {
        return instance;
    }
}
