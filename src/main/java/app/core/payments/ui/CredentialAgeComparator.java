/*
 * Orders payment methods by the task's creation timestamps, with the smallest first; equal
 * timestamps compare as equal.
 */
package app.core.payments.ui;

import app.core.store.model.PaymentMethod;

import com.torvarix.payments.ui.MexicoPayBloksActivity;

import java.util.Comparator;

/** Orders cards oldest first. */
public class CredentialAgeComparator implements Comparator<PaymentMethod> {
    public final MexicoPayBloksActivity.OldestCredentialTask task;

    public CredentialAgeComparator(MexicoPayBloksActivity.OldestCredentialTask task) {
        this.task = task;
    }

    @Override
    public int compare(PaymentMethod a, PaymentMethod b) {
        // Long.compare avoids the overflow that subtracting two longs and casting to int could
        // cause.
        return Long.compare(task.getCreatedTimestamp(a), task.getCreatedTimestamp(b));
    }
}
