package app.core.analytics;

/** The payments' event log; only looked up by the details screen. */
public class PaymentLogger {
    /**
     * A single shared instance, made when the class loads.
     */
    private static final PaymentLogger instance = new PaymentLogger();

    public static PaymentLogger getInstance() {
        return instance;
    }
}
