/*
 * Carries, in public final fields, the executor, the stores, PaymentsSetup and PaymentsCleanup
 * that the removal needs, so the code that runs it reaches all of them through one object.
 */
package app.core.payments.actions;

import app.core.payments.PaymentsCleanup;
import app.core.payments.PaymentsComponents;
import app.core.payments.PaymentsSetup;
import app.core.store.TransactionStore;
import app.core.util.TaskExecutor;

/** Closes the payment account: the server forgets its cards, the app all its payment data. */
public class MexicoRemovePaymentsAction {
    public final TaskExecutor executor;
    public final PaymentsComponents paymentsComponents;
    public final PaymentsSetup paymentsSetup;
    public final TransactionStore transactionStore;
    /**
     * Its clear forgets the kept KYC name, resets the PIN retry tracker and removes one provider
     * key entry; cards and transactions live in the other stores.
     */
    public final PaymentsCleanup paymentsCleanup;

    public MexicoRemovePaymentsAction(TaskExecutor executor, PaymentsComponents paymentsComponents, PaymentsSetup paymentsSetup,
            TransactionStore transactionStore, PaymentsCleanup paymentsCleanup) {
        this.executor = executor;
        this.paymentsComponents = paymentsComponents;
        this.paymentsSetup = paymentsSetup;
        this.transactionStore = transactionStore;
        this.paymentsCleanup = paymentsCleanup;
    }
}
