package com.torvarix;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;

import app.core.ChatListStore;
import app.core.RowInflater;
import app.core.contacts.ContactJid;
import app.core.contacts.ContactNameProvider;
import app.core.contacts.ContactStore;
import app.core.data.MessageStore;
import app.core.jid.ChatJid;
import app.core.message.MessageRow;
import app.core.system.Clock;
import app.core.system.locale.SettingsStore;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Locale;

/** The chats list: one row per chat that is not archived, with its name, last message and time. */
public class ConversationsFragment extends Fragment {
    /** Above the list; this build puts nothing there. */
    public FrameLayout topContainer;
    public View emptyStateView;
    public View footerView;
    public ListView listView;
    public ConversationsAdapter adapter;
    public ArrayList<ConversationItem> conversations = new ArrayList<>();
    /** The selection's action mode; this build has no selection. */
    public ActionMode actionMode;
    /**
     * Kept in one field so that removeListener is given the same object that addListener was
     * given.
     */
    private final ChatListStore.Listener chatsListener = this::refreshList;

    /** Whether a new-chat button shows; this build has no new-chat screen, so none is made. */
    public boolean shouldShowFab() {
        return false;
    }

    /** Whether a search field shows; this build makes none, the query comes through the adapter's filter. */
    public boolean shouldShowSearch() {
        return false;
    }

    /** Called once the list has its adapter. */
    public void onListReady(ListView listView) {
    }

    /** Shows the empty state when there is no chat. */
    public void hideViews() {
        // The empty state also shows when a search matches no chat.
        emptyStateView.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The list has no headers of its own to refresh. */
    public void refreshHeaders() {
    }

    /** This build has no selection to update. */
    public void updateSelectionState() {
    }

    /** Reloads the chats, or filters them again while a search query is set. */
    public void refreshList() {
        if (!adapter.searchState.hasQuery()) {
            conversations = getArchivedConversations();
        } else {
            // The filter works off the UI thread. The rows change only later, when publishResults
            // runs.
            adapter.filter.filter(adapter.searchState.query);
        }
        hideViews();
        adapter.notifyDataSetChanged();
    }

    /** The loader of the rows: here the chats that are not archived, in the order they were made. */
    public ArrayList<ConversationItem> getArchivedConversations() {
        ChatListStore store = ChatListStore.getInstance();
        ArrayList<ConversationItem> list = new ArrayList<>();
        // The entries' lock is held while reading, so writers that take the same lock cannot
        // change the list during the loop.
        synchronized (store.entries) {
            for (ChatListStore.Entry entry : store.entries) {
                if (!entry.archived) {
                    list.add(new ChatItem(entry.jid));
                }
            }
        }
        return list;
    }

    /** Looks the list up in the current view. */
    public void ensureListView() {
        // getView() is null before onCreateView and after the view is destroyed.
        listView = getView().findViewById(R.id.conversations_list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return RowInflater.inflate(SettingsStore.getInstance(), inflater, R.layout.conversations, container, false);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        ensureListView();
        emptyStateView = getView().findViewById(R.id.conversations_empty);
        footerView = new View(getContext());
        // The footer goes in before the adapter is set, as older ListViews require. It is passed
        // as not selectable.
        listView.addFooterView(footerView, null, false);
        adapter = new ConversationsAdapter();
        // The adapter must exist before refreshList, which reads it.
        listView.setAdapter(adapter);
        onListReady(listView);
        // The listener is added before the first load, so a change made in between is not missed.
        ChatListStore.getInstance().addListener(chatsListener);
        refreshList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the add in onActivityCreated, so a store change never refreshes a destroyed
        // view.
        ChatListStore.getInstance().removeListener(chatsListener);
    }

    static String getName(ConversationItem item) {
        ContactJid contact = ContactStore.getInstance().getContact(item.jid);
        // A chat without a stored contact is named from its bare jid.
        return ContactNameProvider.getInstance().getDisplayName(contact != null ? contact : new ContactJid(item.jid));
    }

    /** A row of the list. */
    public abstract static class ConversationItem {
        public final ChatJid jid;

        ConversationItem(ChatJid jid) {
            this.jid = jid;
        }
    }

    /** A chat's row. */
    public static class ChatItem extends ConversationItem {
        public ChatItem(ChatJid jid) {
            super(jid);
        }
    }

    /** The search query the rows are filtered by; none when empty. */
    public static class SearchState {
        public String query;

        public boolean hasQuery() {
            // A null query and an empty query both count as none, so the next refresh reloads all
            // chats.
            return query != null && !query.isEmpty();
        }
    }

    /** Shows {@link #conversations}; its filter keeps the rows whose name holds the query. */
    public class ConversationsAdapter extends BaseAdapter {
        public final SearchState searchState = new SearchState();
        public final Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                // Locale.ROOT keeps matching the same in every device language. A null query
                // matches every row.
                String text = query == null ? "" : query.toString().toLowerCase(Locale.ROOT);
                ArrayList<ConversationItem> found = new ArrayList<>();
                // This reads the store and the names off the UI thread.
                for (ConversationItem item : getArchivedConversations()) {
                    if (getName(item).toLowerCase(Locale.ROOT).contains(text)) {
                        found.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence query, FilterResults results) {
                // The query is stored so that later refreshes filter again rather than reload.
                searchState.query = query == null ? null : query.toString();
                // The rows are swapped on the UI thread, where the list reads them.
                conversations = (ArrayList<ConversationItem>) results.values;
                notifyDataSetChanged();
            }
        };

        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Rows are reused; every field is set again below, so no old value is left.
            if (view == null) {
                view = RowInflater.inflate(SettingsStore.getInstance(), getLayoutInflater(), R.layout.conversation_row, parent, false);
            }
            ConversationItem item = conversations.get(position);
            // With no last message, the text and date stay blank. Today's messages show their
            // time, older ones their date.
            MessageRow last = MessageStore.getInstance().getLastMessage(item.jid);
            ((TextView) view.findViewById(R.id.name)).setText(getName(item));
            ((TextView) view.findViewById(R.id.last_message)).setText(last == null ? null : last.getText());
            ((TextView) view.findViewById(R.id.date)).setText(last == null ? null
                    : DateUtils.formatSameDayTime(last.timestamp, Clock.getInstance().now(), DateFormat.SHORT, DateFormat.SHORT));
            return view;
        }
    }
}
