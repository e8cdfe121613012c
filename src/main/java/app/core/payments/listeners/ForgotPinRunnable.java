/*
 * Keeps an activity and a payment method. Run starts MexicoPayBloksActivity from that activity,
 * passing "reset_pin" as the intent's screen_name extra, which names the screen that activity is
 * asked to show.
 */
package app.core.payments.listeners;

import android.app.Activity;
import android.content.Intent;

import app.core.store.model.PaymentMethod;

import com.torvarix.payments.ui.MexicoPayBloksActivity;

/** Opens the screen that resets the PIN with a card. */
public class ForgotPinRunnable implements Runnable {
    public final Activity activity;
    public final PaymentMethod method;

    public ForgotPinRunnable(Activity activity, PaymentMethod method) {
        this.activity = activity;
        this.method = method;
    }

    @Override
    public void run() {
        activity.startActivity(new Intent(activity, MexicoPayBloksActivity.class).putExtra("screen_name", "reset_pin"));
    }
}
