package app.core.payments;

/** The payments state; only looked up by the details screen. */
public class PaymentState {
    private static final PaymentState instance = new PaymentState();

    /**
     * One shared instance for the process; the class holds no state.
     */
    public static PaymentState getInstance() {
        return instance;
    }
}
