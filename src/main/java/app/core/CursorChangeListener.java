/*
 * Change observer for the links tab: when any chat's messages change, it reloads the tab's links
 * only if that chat is the one the tab shows.
 */
package app.core;

import app.core.data.CursorChangeObserver;
import app.core.jid.ChatJid;

import com.torvarix.LinksGalleryFragment;

/** Reloads the links tab when its chat's messages change. */
public class CursorChangeListener implements CursorChangeObserver {
    private final LinksGalleryFragment fragment;

    public CursorChangeListener(LinksGalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChatChanged(ChatJid chat) {
        if (chat.equals(fragment.chatJid)) {
            fragment.reloadLinks();
        }
    }
}
