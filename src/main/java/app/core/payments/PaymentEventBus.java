package app.core.payments;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/** Tells the listeners when the server reports a card verified. */
public class PaymentEventBus {
    public static final PaymentEventBus instance = new PaymentEventBus();
    /**
     * Copy-on-write lets a listener unregister while post is iterating, without a
     * ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public interface Listener {
        void onCardVerified();
    }

    public void register(Listener listener) {
        // Duplicates are kept, so registering twice gives two calls per post.
        listeners.add(listener);
    }

    public void unregister(Listener listener) {
        listeners.remove(listener);
    }

    /** Tells the listeners on the main thread. */
    public void post() {
        // post may be called from any thread; the listeners are always called on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Listener listener : listeners) {
                listener.onCardVerified();
            }
        });
    }
}
