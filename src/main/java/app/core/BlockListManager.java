package app.core;

import android.os.Handler;
import android.os.Looper;

import app.core.jid.UserJid;
import app.core.server.ChatServer;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** The user's block list as the chat server last sent it; it tells its listeners, on the main thread, of each change. */
public class BlockListManager implements BlockList {
    private static final BlockListManager instance = new BlockListManager();
    /**
     * Guarded by this object; read and written only under its lock.
     */
    private final Set<UserJid> blocked = new HashSet<>();
    /**
     * Copy-on-write, so a listener may add or remove listeners while being told.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public interface Listener {
        void onBlockListChanged();
    }

    public static BlockListManager getInstance() {
        return instance;
    }

    public synchronized boolean isBlocked(UserJid jid) {
        // A null jid is never blocked.
        return jid != null && blocked.contains(jid);
    }

    /** Takes the jid off the list and asks the chat server to do the same. */
    @Override
    public void unblock(UserJid jid) {
        synchronized (this) {
            blocked.remove(jid);
        }
        // The server call and the notice happen outside the lock.
        ChatServer.getInstance().unblock(jid);
        notifyChanged();
    }

    /** The block list that the chat server sent. */
    public void setBlockList(Collection<UserJid> jids) {
        synchronized (this) {
            blocked.clear();
            blocked.addAll(jids);
        }
        notifyChanged();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void notifyChanged() {
        // Listeners always run later on the main thread, even when the change came from another
        // thread, and are told even when nothing changed.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Listener listener : listeners) {
                listener.onBlockListChanged();
            }
        });
    }
}
