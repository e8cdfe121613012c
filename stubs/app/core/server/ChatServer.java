package app.core.server;

import android.util.Pair;

import app.core.BlockListManager;
import app.core.ConversationFlags;
import app.core.data.MessageStore;
import app.core.jid.Jid;
import app.core.jid.UserJid;
import app.core.message.MessageRow;

import com.app.SyncTimeoutException;
import com.app.contacts.query.LookupResult;
import com.app.contacts.query.LookupStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * STAND-IN for the chat server (an outside host that cannot be had here). It keeps its own state,
 * filled by a test or a try, and answers each request from it: the numbers that have accounts,
 * whether it is connected and the address book synced, how many contact queries it serves before
 * it rate-limits, the profile photos and the business profiles it holds.
 */
public class ChatServer {
    private static final ChatServer instance = new ChatServer();
    private final Map<String, UserJid> accounts = new HashMap<>();
    private final Map<Jid, byte[]> photos = new HashMap<>();
    private final Map<Jid, String> businessProfiles = new HashMap<>();
    public volatile boolean connected = true;
    public volatile boolean synced = true;
    /** Contact queries served before each further one is rate-limited. */
    public int queryLimit = 20;
    private int queries;

    public static ChatServer getInstance() {
        return instance;
    }

    /** Opens an account for the number ("+" and digits) and returns its jid. */
    public synchronized UserJid registerAccount(String number) {
        UserJid jid = UserJid.fromString(number);
        accounts.put(number.replaceAll("[^0-9]", ""), jid);
        return jid;
    }

    public synchronized void setPhoto(Jid jid, byte[] bytes) {
        photos.put(jid, bytes);
    }

    public synchronized byte[] getPhoto(Jid jid) {
        return photos.get(jid);
    }

    public synchronized void setBusinessProfile(Jid jid, String description) {
        businessProfiles.put(jid, description);
    }

    /** @return the business's description, or null when it has none. */
    public synchronized String getBusinessProfile(Jid jid) {
        return businessProfiles.get(jid);
    }

    /** A contact query: null while disconnected; status 1 and the jid for an account, else 2. */
    public synchronized Pair<LookupStatus, LookupResult> queryContact(String number) {
        if (!connected) {
            return null;
        }
        if (++queries > queryLimit) {
            return Pair.create(LookupStatus.RATE_LIMITED, null);
        }
        LookupResult result = new LookupResult();
        result.jid = accounts.get(number.replaceAll("[^0-9]", ""));
        result.status = result.jid != null ? 1 : 2;
        return Pair.create(LookupStatus.UP_TO_DATE_UNCHANGED, result);
    }

    /** Returns once the address book is synced with the server, else times out. */
    public void waitForSync(long ms) throws SyncTimeoutException {
        if (!synced) {
            throw new SyncTimeoutException();
        }
    }

    private final Set<UserJid> blocked = new HashSet<>();

    /** The server's limits: set here, they are sent to the app at once, as the server sends them when they change. */
    public void setLimits(int maxGroupSize, int broadcastRecipientLimit) {
        ConversationFlags.maxGroupSize = maxGroupSize;
        ConversationFlags.broadcastRecipientLimit = broadcastRecipientLimit;
    }

    /** The user blocks the jid (on another device): the server keeps it and sends the app its block list. */
    public synchronized void block(UserJid jid) {
        blocked.add(jid);
        BlockListManager.getInstance().setBlockList(new ArrayList<>(blocked));
    }

    /** An unblock request: the jid leaves the server's block list. */
    public synchronized void unblock(UserJid jid) {
        blocked.remove(jid);
    }

    public synchronized boolean isBlocked(UserJid jid) {
        return blocked.contains(jid);
    }

    /** A message reaches the user (from the chat's partner, or from the user on another device): the server hands it to the app's message store. */
    public void deliver(MessageRow message) {
        MessageStore.getInstance().addMessage(message);
    }
}
