/*
 * Maps a tapped list position to an entry of the activity's sharingContacts and opens that
 * contact's chat.
 */
package app.core;

import android.view.View;
import android.widget.AdapterView;

import app.core.jid.ChatJid;

import com.torvarix.Conversation;
import com.torvarix.LiveLocationPrivacyActivity;

/** Opens the chat of the tapped share; the list's header and footer open nothing. */
public class SharingItemClickListener implements AdapterView.OnItemClickListener {
    private final LiveLocationPrivacyActivity activity;

    public SharingItemClickListener(LiveLocationPrivacyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count the header views first, so the header count is subtracted: with one
        // header, position 3 is index 2.
        int index = position - activity.listView.getHeaderViewsCount();
        // Header rows give a negative index and footer rows an index past the list, so both open
        // nothing.
        if (index >= 0 && index < activity.sharingContacts.size()) {
            activity.startActivity(Conversation.createIntent(activity, activity.sharingContacts.get(index).getJidAs(ChatJid.class)));
        }
    }
}
