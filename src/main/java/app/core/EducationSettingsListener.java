/*
 * Launches the all-settings activity when the settings control of the archived-chats education row
 * is tapped; the intent uses the tapped view's context and the fragment starts it.
 */
package app.core;

import android.content.Intent;
import android.view.View;

import com.torvarix.ArchivedConversationsFragment;
import com.torvarix.youbasha.ui.YoSettings.AllSettings;

/** The education row's "show in settings": opens the app's settings. */
public class EducationSettingsListener implements View.OnClickListener {
    private final ArchivedConversationsFragment fragment;

    public EducationSettingsListener(ArchivedConversationsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.startActivity(new Intent(view.getContext(), AllSettings.class));
    }
}
