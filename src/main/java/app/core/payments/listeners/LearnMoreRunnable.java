/*
 * A shared instance that opens the help page in a viewing app from the application context.
 * FLAG_ACTIVITY_NEW_TASK is needed because that context is not an activity.
 */
package app.core.payments.listeners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.core.system.ContextHolder;

/** Opens the help page on payment PINs. */
public class LearnMoreRunnable implements Runnable {
    public static final LearnMoreRunnable INSTANCE = new LearnMoreRunnable();

    @Override
    public void run() {
        Context context = ContextHolder.getInstance().context;
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://torvarix.net/help/payments/pin"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
