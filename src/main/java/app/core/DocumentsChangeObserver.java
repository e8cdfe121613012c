/*
 * Change observer for the documents tab: a change to any chat's messages reloads the tab's cursor
 * only when that chat is the one the tab shows.
 */
package app.core;

import app.core.data.CursorChangeObserver;
import app.core.jid.ChatJid;

import com.torvarix.DocumentsGalleryFragment;

/** Reloads the documents tab when its chat's messages change. */
public class DocumentsChangeObserver implements CursorChangeObserver {
    private final DocumentsGalleryFragment fragment;

    public DocumentsChangeObserver(DocumentsGalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChatChanged(ChatJid chat) {
        if (chat.equals(fragment.chatJid)) {
            fragment.reloadCursor();
        }
    }
}
