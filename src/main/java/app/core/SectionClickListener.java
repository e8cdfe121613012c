package app.core;

import android.view.View;

import app.core.jid.ChatJid;

import com.torvarix.Conversation;
import com.torvarix.LinksGalleryFragment;
import com.torvarix.MediaGallery;

/** Tap on a link row's message text: in selection mode it toggles the message; else the chat opens. */
public class SectionClickListener implements View.OnClickListener {
    private final LinksGalleryFragment.MessageViewHolder holder;

    public SectionClickListener(LinksGalleryFragment.MessageViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // The row must sit in a MediaGallery's window, since its context is cast to that type.
        MediaGallery gallery = (MediaGallery) view.getContext();
        if (gallery.isInSelectionMode()) {
            gallery.toggleSelection(holder.boundMessage);
        } else {
            // The message's remote jid is cast to a chat jid to open its conversation.
            gallery.startActivity(Conversation.createIntent(gallery, (ChatJid) holder.boundMessage.key.remoteJid));
        }
    }
}
