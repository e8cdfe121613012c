package app.core;

import com.torvarix.AddContactResultActivity;

/** Refreshes the status time, then again after the delay its age calls for. */
public class StatusTimeRefresher implements Runnable {
    private final AddContactResultActivity activity;

    public StatusTimeRefresher(AddContactResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.updateLastSeenText();
        // It reposts itself, so refreshing goes on until it is removed from the handler. The delay
        // is worked out anew each time.
        activity.handler.postDelayed(this, activity.getRefreshDelay());
    }
}
