package app.core.server;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;

import app.core.BlockListManager;
import app.core.ChatListStore;
import app.core.ConversationFlags;
import app.core.connection.ConnectionManager;
import app.core.data.MessageStore;
import app.core.jid.ChatJid;
import app.core.jid.GroupJid;
import app.core.jid.Jid;
import app.core.jid.UserJid;
import app.core.message.MessageRow;

import com.app.contacts.query.LookupResult;
import com.app.contacts.query.LookupStatus;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * STAND-IN for the chat server (an outside host that cannot be had here). It keeps its own state,
 * filled by a test or a try, and answers each request from it: the numbers that have accounts and
 * what each account shows (status, push name), the groups, whether it is connected, how many contact
 * queries it serves in a minute before it rate-limits, the profile photos and the business profiles.
 * It delivers the messages that accounts send, the archived state that the user sets on another
 * device, and keeps the live locations that this device shares with each chat.
 */
public class ChatServer {
    private static final ChatServer instance = new ChatServer();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<GroupJid, Group> groups = new LinkedHashMap<>();
    private final Map<Jid, byte[]> photos = new HashMap<>();
    private final Map<Jid, String> businessProfiles = new HashMap<>();
    public volatile boolean connected = true;
    /** Whether a connection attempt gets through (false: the network or the server is down). */
    public volatile boolean reachable = true;
    /** Contact queries served in a minute before each further one is rate-limited. */
    public int queryLimit = 20;
    /** When each query of the last minute came (elapsed realtime, ms). */
    private final ArrayDeque<Long> queryTimes = new ArrayDeque<>();

    /** What an account shows to others. */
    public static class Account {
        public final UserJid jid;
        public String status;
        /** Server time of the status, 0 for none. */
        public long statusTimestamp;
        public String pushName;

        Account(UserJid jid) {
            this.jid = jid;
        }
    }

    public static class Group {
        public final GroupJid jid;
        public final String subject;
        public final List<UserJid> members;

        Group(GroupJid jid, String subject, List<UserJid> members) {
            this.jid = jid;
            this.subject = subject;
            this.members = members;
        }
    }

    public static ChatServer getInstance() {
        return instance;
    }

    /** Opens an account for the number ("+" and digits), or keeps the one it has, and returns its jid. */
    public synchronized UserJid registerAccount(String number) {
        UserJid jid = UserJid.fromString(number);
        accounts.putIfAbsent(jid.user, new Account(jid));
        return jid;
    }

    /** @return the account of the jid, or null when it has none. */
    public synchronized Account getAccount(Jid jid) {
        return accounts.get(jid.user);
    }

    /** The address-book sync: null while disconnected; else the accounts of those of the jids that have one. */
    public synchronized Map<UserJid, Account> syncContacts(Collection<UserJid> jids) {
        if (!connected) {
            return null;
        }
        Map<UserJid, Account> found = new HashMap<>();
        for (UserJid jid : jids) {
            if (accounts.containsKey(jid.user)) {
                found.put(jid, accounts.get(jid.user));
            }
        }
        return found;
    }

    public synchronized void addGroup(GroupJid jid, String subject, UserJid... members) {
        groups.put(jid, new Group(jid, subject, new ArrayList<>(Arrays.asList(members))));
    }

    /** @return the groups the jid is a member of. */
    public synchronized List<Group> getGroups(UserJid member) {
        List<Group> found = new ArrayList<>();
        for (Group group : groups.values()) {
            if (group.members.contains(member)) {
                found.add(group);
            }
        }
        return found;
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
        long now = SystemClock.elapsedRealtime();
        while (!queryTimes.isEmpty() && queryTimes.peekFirst() <= now - 60000) {
            queryTimes.removeFirst();
        }
        queryTimes.addLast(now);
        if (queryTimes.size() > queryLimit) {
            return Pair.create(LookupStatus.RATE_LIMITED, null);
        }
        LookupResult result = new LookupResult();
        Account account = accounts.get(number.replaceAll("[^0-9]", ""));
        result.jid = account == null ? null : account.jid;
        result.status = result.jid != null ? 1 : 2;
        return Pair.create(LookupStatus.UP_TO_DATE_UNCHANGED, result);
    }

    /** A connection attempt: when it gets through, the connection is up and the app hears it from the main thread. */
    public void connect() {
        if (reachable && !connected) {
            connected = true;
            new Handler(Looper.getMainLooper()).post(() -> ConnectionManager.getInstance().onConnectionChange(true));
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

    /** The messages the app sent, with their flags, in the order they arrived. */
    public final List<Pair<MessageRow, Integer>> receivedMessages = new ArrayList<>();

    /** A message from the app arrives. */
    public synchronized void receiveMessage(MessageRow message, int flags) {
        receivedMessages.add(Pair.create(message, flags));
    }

    private final Map<ChatJid, Location> liveLocations = new HashMap<>();

    /** The user archives or unarchives the chat on another device: the server sends the app the change. */
    public void archiveChat(ChatJid jid, boolean archived) {
        ChatListStore.getInstance().setArchived(jid, archived);
    }

    /** Whether the server offers the archive setting: sent to the app at once, as the server sends its flags. */
    public void setArchiveSettingEnabled(boolean enabled) {
        ConversationFlags.archiveSettingEnabled = enabled;
    }

    /** This device's live location for the chat, passed on to it (null before the first fix). */
    public synchronized void sendLiveLocation(ChatJid jid, Location fix) {
        liveLocations.put(jid, fix);
    }

    /** This device stops sharing its live location with the chat. */
    public synchronized void stopLiveLocation(ChatJid jid) {
        liveLocations.remove(jid);
    }

    public synchronized boolean isLiveLocationShared(ChatJid jid) {
        return liveLocations.containsKey(jid);
    }
}
