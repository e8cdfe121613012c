package app.core;

/** The limits that the chat server sets, holding the values it last sent (0 before it sent any). */
public class ConversationFlags {
    private static final ConversationFlags instance = new ConversationFlags();
    /** The most members a group can have. */
    public static int maxGroupSize;
    /** The most recipients a broadcast list can have; 0 means no limit. */
    public static int broadcastRecipientLimit;
    /** Whether the archive setting (archived chats stay archived) is offered. */
    public static boolean archiveSettingEnabled;

    public static ConversationFlags getInstance() {
        return instance;
    }

    public boolean isArchiveSettingEnabled() {
        return archiveSettingEnabled;
    }
}
