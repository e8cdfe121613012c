/*
 * On init, hides the progress bar, sets the activity's bloksLoaded flag and then shows the first
 * screen. Because the flag is set first, showFirstScreen already finds it true.
 */
package app.core.payments.ui;

import android.view.View;
import android.widget.ProgressBar;

/** Shows the first screen once the bloks loader is ready. */
public class BloksInitCallback {
    public final PaymentsBloksActivity activity;
    public final ProgressBar progressBar;

    public BloksInitCallback(PaymentsBloksActivity activity, ProgressBar progressBar) {
        this.activity = activity;
        this.progressBar = progressBar;
    }

    public void onInitialized() {
        progressBar.setVisibility(View.GONE);
        activity.bloksLoaded = true;
        activity.showFirstScreen();
    }
}
