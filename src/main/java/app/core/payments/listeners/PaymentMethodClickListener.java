/*
 * Keeps the activity and the card. Each click starts MexicoPayBloksActivity with
 * "payment_method_details" as its screen_name extra, so that activity opens on the card's details
 * screen.
 */
package app.core.payments.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.core.store.model.PaymentMethod;

import com.torvarix.payments.ui.MexicoPayBloksActivity;

/** Opens the card's screen. */
public class PaymentMethodClickListener implements View.OnClickListener {
    public final Activity activity;
    public final PaymentMethod method;

    public PaymentMethodClickListener(Activity activity, PaymentMethod method) {
        this.activity = activity;
        this.method = method;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, MexicoPayBloksActivity.class).putExtra("screen_name", "payment_method_details"));
    }
}
