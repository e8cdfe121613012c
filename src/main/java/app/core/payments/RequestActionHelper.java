/*
 * Wires the action buttons under a payment request. setupActions shows pay and decline only for an
 * incoming request awaiting an answer, and setupActionsWithCancel runs it, then shows a cancel
 * button and forces the container visible. Each button sends an account request naming its action
 * and the transaction id through PaymentsSetup. A success stores the reply's card or transaction
 * and asks the activity to reload; any failure reveals the retry button. Both paths cast the
 * activity to Listener, so it must implement it.
 */
package app.core.payments;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import app.core.message.MessageRow;
import app.core.store.payments.PaymentTransaction;

import com.torvarix.R;

/**
 * The buttons of a waiting request: pay and decline for the one asked, cancel for the one asking.
 * A click sends it; the answer reloads the screen, or, when it failed, shows a retry button that does.
 */
public class RequestActionHelper {
    private static final RequestActionHelper instance = new RequestActionHelper();

    public interface Listener {
        void onRetryClicked();
    }

    public static RequestActionHelper getInstance() {
        return instance;
    }

    public void setupActions(View container, Activity activity, PaymentTransaction transaction, MessageRow message, boolean enabled) {
        boolean asked = transaction.type == 10 && transaction.status == 12;
        setup(container, R.id.request_pay_button, asked, activity, transaction, "pay-request");
        setup(container, R.id.request_decline_button, asked, activity, transaction, "decline-request");
        // Cancel and retry are hidden again on each call, so a retry button left visible by an
        // earlier failure is cleared when the screen binds again.
        container.findViewById(R.id.request_cancel_button).setVisibility(View.GONE);
        container.findViewById(R.id.request_retry_button).setVisibility(View.GONE);
        container.setVisibility(asked ? View.VISIBLE : View.GONE);
    }

    public void setupActionsWithCancel(View container, Activity activity, PaymentTransaction transaction, MessageRow message,
            boolean enabled, Button cancelButton) {
        setupActions(container, activity, transaction, message, enabled);
        // The cancel button is looked up inside the container by the given button's id, so it must
        // live there; setupActions hid the default cancel button just before this.
        setup(container, cancelButton.getId(), true, activity, transaction, "cancel-request");
        container.setVisibility(View.VISIBLE);
    }

    private static void setup(View container, int id, boolean shown, Activity activity, PaymentTransaction transaction, String action) {
        View button = container.findViewById(id);
        button.setVisibility(shown ? View.VISIBLE : View.GONE);
        button.setOnClickListener(v -> PaymentsSetup.getInstance().sendIq(true, PaymentsSetup.request(action, "id", transaction.id),
                new PaymentIq.SyncListener() {
                    @Override
                    public void onSyncRequestError(PaymentError error) {
                        View retry = container.findViewById(R.id.request_retry_button);
                        retry.setVisibility(View.VISIBLE);
                        retry.setOnClickListener(r -> ((Listener) activity).onRetryClicked());
                    }

                    @Override
                    public void onSyncSuccess(IqResponse response) {
                        PaymentsSetup.store(response.node);
                        ((Listener) activity).onRetryClicked();
                    }

                    @Override
                    public void onSyncResponseError(PaymentError error) {
                        onSyncRequestError(error);
                    }
                }, 0L));
    }
}
