/*
 * Keeps a list of change observers and forwards each chat change to all of them on the main
 * looper, whatever thread reports it. MessageStore calls notifyChanged after it inserts or deletes
 * messages.
 */
package app.core.data;

import android.os.Handler;
import android.os.Looper;

import app.core.jid.ChatJid;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells its observers, on the main thread, when a chat's messages change. */
public class ChatObserver {
    public static final ChatObserver INSTANCE = new ChatObserver();
    /**
     * The copy-on-write list lets observers register or unregister while a posted loop runs. That
     * loop iterates over a snapshot and so never throws ConcurrentModificationException.
     */
    private final List<CursorChangeObserver> observers = new CopyOnWriteArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public void register(CursorChangeObserver observer) {
        observers.add(observer);
    }

    public void unregister(CursorChangeObserver observer) {
        observers.remove(observer);
    }

    public void notifyChanged(ChatJid chat) {
        // Posting means observers only ever run on the main thread, even when the change came from
        // the deletion queue's thread.
        mainThread.post(() -> {
            for (CursorChangeObserver observer : observers) {
                observer.onChatChanged(chat);
            }
        });
    }
}
