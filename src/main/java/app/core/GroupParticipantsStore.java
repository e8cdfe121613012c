/*
 * Process-wide registry that holds one participant set per multi-user chat and creates each set
 * the first time its chat is looked up. Callers share and change the returned set directly.
 */
package app.core;

import app.core.jid.MultiUserJid;
import app.core.jid.UserJid;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/** The participants of each group and broadcast list. */
public class GroupParticipantsStore {
    private static final GroupParticipantsStore instance = new GroupParticipantsStore();
    private final Map<MultiUserJid, Participants> groups = new HashMap<>();

    public static GroupParticipantsStore getInstance() {
        return instance;
    }

    /** @return the participants of the group; an unknown group has none yet. */
    public synchronized Participants get(MultiUserJid group) {
        // synchronized makes lookup and insert one step, so concurrent first calls for the same
        // chat get the same object.
        Participants participants = groups.get(group);
        if (participants == null) {
            participants = new Participants();
            groups.put(group, participants);
        }
        return participants;
    }

    public static class Participants {
        /**
         * A synchronized LinkedHashSet drops duplicates and keeps insertion order; single calls
         * are locked, but iterating must be done while holding the set's own lock.
         */
        private final Collection<UserJid> jids = java.util.Collections.synchronizedSet(new LinkedHashSet<UserJid>());

        public Collection<UserJid> getParticipantJids() {
            return jids;
        }
    }
}
