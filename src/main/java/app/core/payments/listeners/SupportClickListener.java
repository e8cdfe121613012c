/*
 * Each click opens an email draft to the payments support address, with a subject naming the
 * transaction and, when known, the card.
 */
package app.core.payments.listeners;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.core.store.model.PaymentMethod;
import app.core.store.payments.PaymentTransaction;

import com.torvarix.R;

/** Writes to payments support about the transaction. */
public class SupportClickListener implements View.OnClickListener {
    public final Activity activity;
    public final PaymentTransaction transaction;
    public final PaymentMethod method;

    public SupportClickListener(Activity activity, PaymentTransaction transaction, PaymentMethod method) {
        this.activity = activity;
        this.transaction = transaction;
        this.method = method;
    }

    @Override
    public void onClick(View view) {
        // The subject string gets the transaction id and the card's last4, or "-" when no method
        // is given.
        String subject = activity.getString(R.string.payments_support_subject, transaction.id, method == null ? "-" : method.last4);
        // ACTION_SENDTO with a "mailto:" uri offers only apps that handle email.
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.payments_support_email)))
                .putExtra(Intent.EXTRA_SUBJECT, subject));
    }
}
