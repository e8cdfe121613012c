/*
 * Shared notifier: callers on any thread report a changed contact jid, and each listener then
 * hears of it on the main thread.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import app.core.jid.Jid;

import java.util.concurrent.CopyOnWriteArrayList;

/** Tells its listeners, on the main thread, that a contact changed. */
public class ContactChangeNotifier {
    public static final ContactChangeNotifier instance = new ContactChangeNotifier();
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public interface Listener {
        void onContactChanged(Jid jid);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void notifyContactChanged(Jid jid) {
        // Posting defers the calls to the main thread, and the copy-on-write list lets listeners
        // unregister during the loop without error.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Listener listener : listeners) {
                listener.onContactChanged(jid);
            }
        });
    }
}
