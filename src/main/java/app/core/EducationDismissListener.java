/*
 * Dismisses the archived-chats education row for good: a preference flag records the choice, and
 * the row is hidden at once rather than waiting for the screen to rebuild.
 */
package app.core;

import android.view.View;

import com.torvarix.ArchivedConversationsFragment;

/** The education row's cancel: it is not shown again. */
public class EducationDismissListener implements View.OnClickListener {
    private final ArchivedConversationsFragment fragment;

    public EducationDismissListener(ArchivedConversationsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // apply() queues the write in the background, so the click does not wait on disk.
        fragment.prefsManager.prefs.edit().putBoolean("show_ignore_archived_chats_settings_education", false).apply();
        fragment.educationRow.setVisibility(View.GONE);
    }
}
