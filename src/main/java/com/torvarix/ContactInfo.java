/*
 * Holds the adapter for a contact's groups list; the caller fills the public groups field, and
 * each row shows one group's display name in the platform's one-line text layout.
 */
package com.torvarix;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.core.contacts.ContactJid;
import app.core.contacts.ContactNameProvider;
import app.core.names.photos.AvatarLoader;
import app.core.system.locale.SettingsStore;
import app.core.util.TaskExecutor;

import java.util.List;

/** Parts of the contact info screens. */
public final class ContactInfo {
    private ContactInfo() {
    }

    /** The groups list: one row per group, by name; a null list has no rows. */
    public static class GroupsAdapter extends BaseAdapter {
        private final Activity activity;
        private final ContactNameProvider names;
        public List<ContactJid> groups;
        public boolean compactRows;

        public GroupsAdapter(Activity activity, TaskExecutor executor, ContactNameProvider names, SettingsStore strings, Object listHelper, AvatarLoader.Loader loader) {
            this.activity = activity;
            this.names = names;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so no rows show until groups is set.
            return groups == null ? 0 : groups.size();
        }

        @Override
        public ContactJid getItem(int position) {
            // Positions must stay below getCount, as the list view keeps them.
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is the id, so an id does not stay with its group when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when given one, else inflates a new one without attaching it,
            // since the list attaches rows itself.
            TextView row = (TextView) (convertView != null ? convertView
                    : activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false));
            row.setText(names.getDisplayName(getItem(position)));
            return row;
        }
    }
}
