/*
 * Base for card requests: a subclass passes a built account request to the constructor, and
 * running the task sends it from a background thread with the listener from createHandler. sendIq
 * posts the outcome back to the main thread. Subclasses override createHandler to answer through a
 * different handler.
 */
package app.core.payments.actions;

import android.os.AsyncTask;

import app.core.payments.PaymentIq;
import app.core.payments.PaymentsSetup;
import app.core.payments.ResponseHandler;
import app.core.payments.ui.ActionCallback;
import app.core.protocol.ProtocolNode;
import app.core.util.TaskExecutor;

/** A card request, sent off the main thread; the answer goes to the callback. */
public class CardAction extends AsyncTask<Void, Void, Void> {
    public final TaskExecutor executor;
    private final PaymentsSetup paymentsSetup;
    private final ProtocolNode request;
    private final ActionCallback callback;

    CardAction(TaskExecutor executor, PaymentsSetup paymentsSetup, ActionCallback callback, ProtocolNode request) {
        this.executor = executor;
        this.paymentsSetup = paymentsSetup;
        this.callback = callback;
        this.request = request;
    }

    PaymentIq.SyncListener createHandler() {
        return new ResponseHandler(callback);
    }

    @Override
    protected Void doInBackground(Void... params) {
        paymentsSetup.sendIq(true, request, createHandler(), 0L);
        return null;
    }
}
