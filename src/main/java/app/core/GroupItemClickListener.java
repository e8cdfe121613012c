/*
 * Opens the conversation for a tapped row in the contact result's groups-in-common list.
 */
package app.core;

import android.view.View;
import android.widget.AdapterView;

import app.core.jid.ChatJid;

import com.torvarix.AddContactResultActivity;
import com.torvarix.Conversation;

/** Opens the tapped group in common; row 0 is the list's header. */
public class GroupItemClickListener implements AdapterView.OnItemClickListener {
    private final AddContactResultActivity activity;

    public GroupItemClickListener(AddContactResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header takes position 0, so position 1 maps to groups index 0; the group's jid is
        // read as a chat jid to build the conversation intent.
        activity.startActivity(Conversation.createIntent(activity, activity.groupsAdapter.groups.get(position - 1).getJidAs(ChatJid.class)));
    }
}
