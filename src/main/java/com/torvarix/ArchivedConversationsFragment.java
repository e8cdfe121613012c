/*
 * Shows only archived chats by reusing ConversationsFragment and overriding its hooks.
 * getArchivedConversations builds the list from ChatListStore entries whose chat state reports
 * them archived. refreshList reloads either that list or the active search filter.
 * onActivityCreated may add an education header row.
 */
package com.torvarix;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.core.ChatListStore;
import app.core.ConversationFlags;
import app.core.EducationDismissListener;
import app.core.EducationSettingsListener;
import app.core.EducationTextHelper;
import app.core.RowInflater;
import app.core.jid.ChatJid;
import app.core.settings.AppPreferences;
import app.core.system.locale.SettingsStore;
import app.core.util.Checks;

import java.util.ArrayList;

/**
 * - hides fab
 * - checks whether there are any archive chats on refresh list. If no it will pop activity (so restoring the main activity)
 * - hides the search button while in archive
 * - shows the "ignore archived chats" setting popup here.
 */

public class ArchivedConversationsFragment extends ConversationsFragment {

    public final ConversationFlags chatSettings;
    public final SettingsStore contactCache;
    public final AppPreferences prefsManager;
    public final ChatListStore archiveStore;
    public View educationRow;

    public ArchivedConversationsFragment() {
        chatSettings = ConversationFlags.getInstance();
        contactCache = SettingsStore.getInstance();
        prefsManager = AppPreferences.getInstance();
        archiveStore = ChatListStore.getInstance();

    }

    @Override
    public boolean shouldShowFab() {
        return false;
    }


    @Override
    public void hideViews() {
        // topContainer may be null, so it is checked; the empty state and footer are hidden
        // unconditionally.
        FrameLayout frameLayout = this.topContainer;
        if (frameLayout != null) {
            frameLayout.setVisibility(View.GONE);
        }
        this.emptyStateView.setVisibility(View.GONE);
        this.footerView.setVisibility(View.GONE);
    }

    @Override
    public void onListReady(final ListView listView) {
    }

    @Override
    public boolean shouldShowSearch() {
        return false;
    }

    @Override
    public void refreshList() {
        if (this.adapter != null) {
            // With a search active, the filter runs again on the same query instead of replacing
            // conversations, so results stay filtered.
            if (!this.adapter.searchState.hasQuery()) {
                this.conversations = this.getArchivedConversations();
            }
            else {
                this.adapter.filter.filter(this.adapter.searchState.query);
            }
            this.hideViews();
            this.refreshHeaders();
            final androidx.appcompat.view.ActionMode actionMode = this.actionMode;
            if (actionMode != null) {
                actionMode.invalidate();
            }
            this.adapter.notifyDataSetChanged();
            this.updateSelectionState();
        }
        // This check runs even when adapter is null.
        if(archiveStore.getArchivedCount() == 0){
           getActivity().finish();
        }
    }

    @Override
    public ArrayList<ConversationsFragment.ConversationItem> getArchivedConversations() {
        final ChatListStore archiveStore = this.archiveStore;
        // Jids are collected while holding the entries lock, then wrapped in ChatItems after it is
        // released. For example, 10 entries with 3 archived yield 3 items.
        final ArrayList archived = new ArrayList<>(archiveStore.entries.size());
        synchronized (archiveStore.entries) {
            for (ChatListStore.Entry entry : archiveStore.entries) {
                if (archiveStore.chatState.isArchived(entry.jid)) {
                    archived.add(entry.jid);
                }
            }
        }
        final ArrayList<ConversationsFragment.ConversationItem> list = new ArrayList<>(archived.size());
        for (ChatJid jid : (ArrayList<ChatJid>) archived) {
            list.add(new ConversationsFragment.ChatItem(jid));
        }
        return list;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The header appears only when the archive setting is on and the education preference,
        // which defaults to true, is still true.
        if (chatSettings.isArchiveSettingEnabled() && prefsManager.prefs.getBoolean("show_ignore_archived_chats_settings_education", true)) {
            // The row is inflated and added once per fragment instance; later calls only make it
            // visible again.
            if (this.educationRow==null) {
                // ensureListView runs first because listView is both the inflation parent and the
                // header target.
                this.ensureListView();
                ListView listView = this.listView;
                androidx.fragment.app.FragmentActivity activity = this.getActivity();
                Checks.checkNotNull(activity);
                educationRow = RowInflater.inflate(this.contactCache, activity.getLayoutInflater(), R.layout.ignore_archived_chats_education_row, listView, false);

                TextView introText = (TextView) educationRow.findViewById(R.id.ignore_archived_chats_title);
                EducationTextHelper.setUpTitle(introText);

                (educationRow.findViewById(R.id.cancel)).setOnClickListener(new EducationDismissListener(this));
                (educationRow.findViewById(R.id.show_in_settings)).setOnClickListener(new EducationSettingsListener(this));

                Context context = this.getContext();
                Checks.checkNotNull(context);
                // The row is wrapped in a FrameLayout and added as a selectable header with no
                // data.
                final FrameLayout frameLayout = new FrameLayout(context);
                frameLayout.addView(educationRow);
                listView.addHeaderView(frameLayout, null, true);
            }
            educationRow.setVisibility(View.VISIBLE);
        }
    }
}
