package app.core;

import app.core.jid.MultiUserJid;
import app.core.jid.UserJid;

import java.util.List;

/** Changes who takes part in a group or broadcast list. */
public class ParticipantManager {
    private static final ParticipantManager instance = new ParticipantManager();

    public static ParticipantManager getInstance() {
        return instance;
    }

    /**
     * Only the stored participant collection is changed, in place. Nothing else is done with the
     * new participants here.
     */
    public void addParticipants(MultiUserJid jid, List<UserJid> participants) {
        GroupParticipantsStore.getInstance().get(jid).getParticipantJids().addAll(participants);
    }
}
