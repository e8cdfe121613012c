package app.core;

/** The limits that the chat server sets, holding the values it last sent (0 before it sent any). */
public class ConversationFlags {
    private static final ConversationFlags instance = new ConversationFlags();
    /** The most members a group can have. */
    public static int maxGroupSize;
    /** The most recipients a broadcast list can have; 0 means no limit. */
    public static int broadcastRecipientLimit;
    /** The largest video that can be sent, in MB; the app's default until the server sends its own. */
    public static int maxVideoSizeMb = 16;
    /** The longest video a status can hold, in ms; the app's default until the server sends its own. */
    public static long maxVideoTrimMs = 30000;
    /** Whether the archive setting (archived chats stay archived) is offered. */
    public static boolean archiveSettingEnabled;
    /** Whether links from others are checked for look-alike characters. */
    public static boolean suspiciousLinksEnabled;

    /**
     * All values are static; the instance only gives getter access to them.
     */
    public static ConversationFlags getInstance() {
        return instance;
    }

    /**
     * Reads the static field, so every caller sees the same value.
     */
    public long getMaxVideoTrimMs() {
        return maxVideoTrimMs;
    }

    public boolean isArchiveSettingEnabled() {
        return archiveSettingEnabled;
    }
}
