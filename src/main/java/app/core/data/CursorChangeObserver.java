package app.core.data;

import app.core.jid.ChatJid;

/** Told when a chat's messages change. */
public interface CursorChangeObserver {
    /**
     * Called on the main thread by ChatObserver's notifyChanged.
     */
    void onChatChanged(ChatJid chat);
}
