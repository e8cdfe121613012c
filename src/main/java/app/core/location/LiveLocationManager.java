package app.core.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import app.core.contacts.ContactJid;
import app.core.contacts.ContactStore;
import app.core.jid.ChatJid;
import app.core.server.ChatServer;
import app.core.system.Clock;
import app.core.system.ContextHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The chats this device shares its live location with and until when (ms). While any share runs,
 * each GPS fix goes to those chats through the chat server; a share ends at its time or when stopped.
 */
public class LiveLocationManager implements LocationListener {
    private static final LiveLocationManager instance = new LiveLocationManager();
    /**
     * Guarded by this; LinkedHashMap keeps the shares in the order they started.
     */
    private final Map<ChatJid, Long> expirations = new LinkedHashMap<>();
    /** Told after each change of the shares, on the thread that made it. */
    public final Set<Listener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Expiry timers run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static LiveLocationManager getInstance() {
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /** Shares the live location with the chat for durationMs from now (a running share gets the new end). */
    public void startSharing(ChatJid jid, long durationMs) {
        // For example, a clock at 1000 and a durationMs of 60000 give an end of 61000.
        long until = Clock.getInstance().now() + durationMs;
        LocationManager gps = getLocationManager();
        synchronized (this) {
            // The GPS is asked only when the first share starts. Later shares reuse it. Minimum
            // time 0 and distance 0 pass on every fix, on the main looper.
            if (expirations.isEmpty()) {
                gps.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
            }
            // For a running share, put replaces the end but keeps the share's place in the start
            // order.
            expirations.put(jid, until);
        }
        // The last known fix goes out at once, outside the lock; it may be null when the device
        // has none yet.
        ChatServer.getInstance().sendLiveLocation(jid, gps.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        handler.postDelayed(() -> {
            // Stops only if the end is still this timer's. Example: a 60 s share renewed at 30 s
            // for 120 s has a new end, so the first timer leaves it alone.
            if (getExpiration(jid) == until) {
                stopSharing(jid);
            }
        }, durationMs);
        notifyListeners();
    }

    /** Ends the share with the chat and tells the chat server; the GPS stops with the last share. */
    public void stopSharing(ChatJid jid) {
        synchronized (this) {
            // A second stop of the same chat returns here: no server message and no listener call.
            if (expirations.remove(jid) == null) {
                return;
            }
            // Removing the last share stops the GPS updates.
            if (expirations.isEmpty()) {
                getLocationManager().removeUpdates(this);
            }
        }
        // The server and the listeners are told outside the lock.
        ChatServer.getInstance().stopLiveLocation(jid);
        notifyListeners();
    }

    public void stopAllSharing() {
        // Iterates over a copy, since stopSharing removes from the map.
        for (ChatJid jid : getSharedJids()) {
            stopSharing(jid);
        }
    }

    /** @return the contacts of the chats shared with, in the order the shares started. */
    public Collection<ContactJid> getSharingContacts() {
        List<ContactJid> contacts = new ArrayList<>();
        for (ChatJid jid : getSharedJids()) {
            ContactJid contact = ContactStore.getInstance().getContact(jid);
            // A chat with no stored contact gets a ContactJid made from its jid.
            contacts.add(contact != null ? contact : new ContactJid(jid));
        }
        return contacts;
    }

    /** @return when the share with the chat ends (ms), 0 when there is none. */
    public synchronized long getExpiration(ChatJid jid) {
        Long until = expirations.get(jid);
        // 0 for no share; the expiry timer compares against its own end, so a stopped share is not
        // stopped twice.
        return until == null ? 0 : until;
    }

    @Override
    public void onLocationChanged(Location fix) {
        // A copy taken under the lock, so a share ending mid-loop does not disturb the iteration.
        for (ChatJid jid : getSharedJids()) {
            ChatServer.getInstance().sendLiveLocation(jid, fix);
        }
    }

    private synchronized List<ChatJid> getSharedJids() {
        return new ArrayList<>(expirations.keySet());
    }

    private void notifyListeners() {
        for (Listener listener : listeners) {
            listener.onSharingChanged();
        }
    }

    private static LocationManager getLocationManager() {
        return (LocationManager) ContextHolder.getInstance().context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Told when a share starts or ends. */
    public interface Listener {
        void onSharingChanged();
    }
}
