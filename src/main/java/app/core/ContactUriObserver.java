package app.core;

import android.database.ContentObserver;
import android.os.Handler;

import com.torvarix.AddContactResultActivity;

/** The address-book entry changed: the screen shows it again, on the main thread. */
public class ContactUriObserver extends ContentObserver {
    private final AddContactResultActivity activity;

    public ContactUriObserver(AddContactResultActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Posted to the main thread, so updateContact runs there whatever handler delivered the
        // change.
        MainThreadPoster.getInstance().handler.post(activity::updateContact);
    }
}
