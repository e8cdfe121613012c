/*
 * Registered on the activity's payment events, it answers the callback kept under
 * "verify_card_3ds" with "on_success" when a card is verified.
 */
package app.core.payments.ui;

import app.core.bloks.BloksCallback;
import app.core.payments.PaymentEventBus;

import com.torvarix.payments.ui.MexicoPayBloksActivity;

/** Answers the 3DS screen once the server reports the card verified. */
public class CardVerifiedListener implements PaymentEventBus.Listener {
    public final MexicoPayBloksActivity activity;

    public CardVerifiedListener(MexicoPayBloksActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCardVerified() {
        BloksCallback callback = activity.callbackRegistry.callbacks.get("verify_card_3ds");
        if (callback != null) {
            callback.respond("on_success");
        }
        // It unregisters whether or not a callback was found, so a later event is not delivered to
        // this listener.
        activity.paymentEvents.unregister(this);
    }
}
