/*
 * Lets the user pick contacts to add to an existing group and returns their jids to the caller.
 * onCreate copies the group's current participants into selectedContacts. bindRow and
 * toggleSelection then treat those members, and blocked contacts, as rows that cannot be picked.
 * Picks are capped at the group size limit minus existing members, counted against the base
 * class's pickedContacts. toggleSelection keeps pickedContacts, the selected-contacts strip and
 * duplicate list entries in step.
 */
package com.torvarix;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.core.BlockListManager;
import app.core.ConversationFlags;
import app.core.GroupParticipantsStore;
import app.core.MultiContactSelector;
import app.core.contacts.ContactJid;
import app.core.jid.GroupJid;
import app.core.jid.Jid;
import app.core.jid.UserJid;
import app.core.text.EmptyChecker;
import app.core.util.Checks;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class AddGroupParticipantsSelector extends MultiContactSelector {
    /**
     * Jids already in the group, filled in onCreate; they count against the size cap and their
     * rows cannot be toggled.
     */
    public final Set<UserJid> selectedContacts;
    public final GroupParticipantsStore groupManager;

    @Override
    public int getTitleRes() {
        return com.torvarix.R.string.add_paticipants;
    }

    @Override
    public int getLimitReachedRes() {
        return com.torvarix.R.plurals.groupchat_reach_limit;
    }

    @Override
    public int getRemainingCount() {
        // Slots left for new picks: a cap of 8 with 3 existing members gives 5, and the limit
        // counts as reached once pickedContacts holds 5 entries.
        return ConversationFlags.maxGroupSize - selectedContacts.size();
    }

    @Override
    public int getHintRes() {
        return 0;
    }

    @Override
    public Drawable getFabIcon() {
        return androidx.core.content.ContextCompat.getDrawable(this, com.torvarix.R.drawable.ic_fab_check);
    }

    @Override
    public int getDoneRes() {
        return com.torvarix.R.string.done;
    }

    @Override
    public void onCountChanged(int n) {
    }

    public AddGroupParticipantsSelector() {
        this.selectedContacts = new HashSet<UserJid>();
        this.groupManager = GroupParticipantsStore.getInstance();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When fromString yields null, no members are seeded, so every unblocked contact stays
        // selectable and the whole cap is available.
        final GroupJid groupJid = GroupJid.fromString(this.getIntent().getStringExtra("gid"));
        if (groupJid != null) {
            this.selectedContacts.addAll(this.groupManager.get(groupJid).getParticipantJids());
        }
    }

    @Override
    public void bindRow(RowHolder row, ContactJid contactJid) {
        if (this.avatarSession != null) {
            this.avatarSession.bind(contactJid, row.photo, true);
        }
        row.name.bind(contactJid, this.searchTerms);
        // Blocked contacts get a grey unblock hint, a half-transparent photo and an unchecked box,
        // whatever their selected flag says.
        if (this.blockList.isBlocked(contactJid.getJidAs(UserJid.class))) {
            row.status.setVisibility(View.VISIBLE);
            row.status.setText(this.strings.getString(com.torvarix.R.string.tap_unblock));
            row.status.setTextColor(-7829368);
            row.name.nameView.setTextColor(-7829368);
            row.photo.setAlpha(0.5f);
            row.checkView.setChecked(false, false);
        }
        else {
            if (contactJid.status == null || !this.showStatus()) {
                row.status.setVisibility(View.GONE);
            }
            else {
                row.status.setVisibility(View.VISIBLE);
                row.status.setEmojiText(contactJid.status);
            }
            row.photo.setAlpha(1.0f);
            // The status text is set again, with null turned into an empty string, so a recycled
            // row does not keep an earlier contact's text.
            final TextEmojiLabel status = row.status;
            String statusText;
            if ((statusText = contactJid.status) == null) {
                statusText = "";
            }
            status.setEmojiText(statusText);
            row.name.nameView.setTextColor(androidx.core.content.ContextCompat.getColor(this, com.torvarix.R.color.list_item_title));
            row.checkView.setChecked(contactJid.selected, false);
        }
        // When the picks fill the remaining slots, every unpicked row fades to 0.38 alpha;
        // toggleSelection redraws the whole list on crossing that boundary.
        if (this.getRemainingCount() == this.pickedContacts.size() && !contactJid.selected) {
            row.root.setAlpha(0.38f);
        }
        else {
            row.root.setAlpha(1.0f);
        }
        row.checkView.setTag(contactJid);
        // This runs after the branches above, so for members and blocked contacts it replaces the
        // status text and name colour set earlier.
        if (!this.selectedContacts.contains(contactJid.getJidAs(UserJid.class)) && !this.blockList.isBlocked(contactJid.getJidAs(UserJid.class))) {
            row.name.nameView.setTextColor(androidx.core.content.ContextCompat.getColor(this, com.torvarix.R.color.list_item_title));
            row.photo.setEnabled(true);
        }
        else {
            String subText;
            if (this.selectedContacts.contains(contactJid.getJidAs(UserJid.class))) {
                subText = this.strings.getString(com.torvarix.R.string.contact_already_in_group);
            }
            else {
                subText = this.strings.getString(com.torvarix.R.string.tap_unblock);
            }
            row.status.setText(subText);
            row.photo.setEnabled(false);
            row.status.setVisibility(View.VISIBLE);
            row.name.nameView.setTextColor(androidx.core.content.ContextCompat.getColor(this, com.torvarix.R.color.list_item_disabled));
        }
    }

    @Override
    public void toggleSelection(ContactJid contactJid) {
        // Existing members cannot be toggled, so taps on them change nothing.
        if (this.selectedContacts.contains(contactJid.getJidAs(UserJid.class))) {
            return;
        }
        SelectionCheckView selectionCheckView = (SelectionCheckView)this.listView.findViewWithTag(contactJid);
        // A blocked contact's checkbox is left unanimated and keeps the unchecked state bindRow
        // gives it.
        if (this.blockList.isBlocked(contactJid.getJidAs(UserJid.class))) {
            selectionCheckView = null;
        }
        if (contactJid.selected) {
            contactJid.selected = false;
        }
        else {
            // A pick past the cap changes no state and goes to onSelectionLimitReached.
            if (this.getRemainingCount() == this.pickedContacts.size()) {
                this.onSelectionLimitReached(contactJid);
                return;
            }
            final EditText editText = (EditText)this.findViewById(com.torvarix.R.id.search_holder).findViewById(com.torvarix.R.id.search_src_text);
            if (editText != null) {
                editText.setText((CharSequence)"");
            }
            contactJid.selected = true;
        }
        if (contactJid.selected) {
            // When this pick fills the last slot, the full contact list is redrawn so bindRow
            // fades the unpicked rows.
            if (this.pickedContacts.add(contactJid)) {
                this.selectedListAdapter.notifyItemInserted(this.pickedContacts.size() - 1);
                if (this.getRemainingCount() == this.pickedContacts.size()) {
                    this.contactsAdapter.notifyDataSetChanged();
                }
            }
        }
        else {
            int index = this.pickedContacts.indexOf(contactJid);
            // If indexOf finds nothing, the entry is looked up by jid equality; if that also
            // fails, nothing is removed or notified.
            if (index < 0) {
                // fall back to matching by jid
                index = -1;
                for (int i = 0; i < this.pickedContacts.size(); i++) {
                    if (EmptyChecker.areEqual(contactJid.getJid(), this.pickedContacts.get(i).getJid())) {
                        index = i;
                        break;
                    }
                }
            }
            if (index >= 0) {
                // wasFull is read before removal: with 5 slots and 5 picks it is true, and the
                // list is then redrawn to lift the fade.
                final boolean wasFull = this.getRemainingCount() == this.pickedContacts.size();
                this.pickedContacts.remove(index);
                if (wasFull) {
                    this.contactsAdapter.notifyDataSetChanged();
                }
                this.selectedListAdapter.notifyItemRemoved(index);
            }
        }
        if (selectionCheckView != null) {
            selectionCheckView.setChecked(contactJid.selected, true);
        }
        if (!this.pickedContacts.isEmpty()) {
            // While the strip is shown and not being hidden, a new pick only scrolls it to its
            // last item; otherwise the strip is brought back.
            if (this.selectedListContainer.getVisibility() == View.VISIBLE && (this.hideAnimator == null || !this.hideAnimator.isRunning())) {
                if (contactJid.selected) {
                    this.selectedList.smoothScrollToPosition(this.pickedContacts.size() - 1);
                }
            }
            else {
                if (this.emptyHeader.getVisibility() != View.VISIBLE) {
                    this.showSelectedList();
                }
                else {
                    this.emptyHeader.setVisibility(View.GONE);
                    this.setSelectedListHeight(this.selectedListHeight);
                    this.selectedListContainer.setVisibility(View.VISIBLE);
                }
            }
        }
        else if (!this.animationsDisabled) {
            // With no picks left, a running show animation is ended first so the hide starts from
            // full height.
            if (this.showAnimator != null && this.showAnimator.isRunning()) {
                this.showAnimator.end();
            }
            (this.hideAnimator = ValueAnimator.ofInt(new int[] { this.selectedListHeight, 0 })).addUpdateListener((ValueAnimator.AnimatorUpdateListener)new HeightUpdateListener());
            this.hideAnimator.addListener((Animator.AnimatorListener)new HideSelectedListListener());
            // The hide animation shrinks the strip's height from selectedListHeight to 0 over 240
            // ms.
            this.hideAnimator.setDuration(240L);
            final int dimensionPixelSize = this.getResources().getDimensionPixelSize(com.torvarix.R.dimen.selected_list_action_fab_1_margin_right);
            final int dimensionPixelSize2 = this.getResources().getDimensionPixelSize(com.torvarix.R.dimen.selected_list_action_fab_2_margin_right);
            // Each fab moves sideways by fabMargin plus its own margin dimension, positive for
            // right-to-left and negative otherwise. With fabMargin 16 and a 24 px margin, LTR
            // moves the primary fab by -40 px.
            if (this.hasFabs()) {
                int n;
                if (this.strings.isRtl()) {
                    n = 1;
                }
                else {
                    n = -1;
                }
                final int n2 = (this.fabMargin + dimensionPixelSize) * n;
                this.primaryFab.setTranslationX(this.primaryFab.getTranslationX() + n2);
                int n3;
                if (this.strings.isRtl()) {
                    n3 = 1;
                }
                else {
                    n3 = -1;
                }
                final int n4 = (dimensionPixelSize2 + this.fabMargin) * n3;
                this.secondaryFab.setTranslationX(this.secondaryFab.getTranslationX() + n4);
            }
            this.hideAnimator.start();
        }
        else {
            this.selectedListContainer.setVisibility(View.INVISIBLE);
            this.onSelectedListHidden();
            this.setSelectedListHeight(0);
        }
        this.onCountChanged(this.pickedContacts.size());
        // One jid can appear as several ContactJid objects in allContacts. Each copy gets the new
        // selected flag, and the list is redrawn only if one changed.
        boolean changed = false;
        final Iterator<ContactJid> iterator = this.allContacts.iterator();
        while (iterator.hasNext()) {
            final ContactJid contactJid2 = iterator.next();
            if (contactJid2 == contactJid) {
                continue;
            }
            if (!EmptyChecker.areEqual(contactJid.getJid(), contactJid2.getJid())) {
                continue;
            }
            contactJid2.selected = contactJid.selected;
            changed = true;
        }
        if (changed) {
            this.contactsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showUnblockDialog(ContactJid contactJid) {
        // The message uses the contact's display name; checkNotNull requires the jid before it is
        // cast and passed to the dialog's listener.
        String message = this.strings.getString(com.torvarix.R.string.unblock_before_add_group, new Object[]{this.contactNames.getDisplayName(contactJid)});
        BlockListManager blockList = this.blockList;
        Jid jid = contactJid.getJidAs(UserJid.class);
        Checks.checkNotNull(jid);
        UnblockDialogFragment.newInstance(message, com.torvarix.R.string.blocked_title, false,
                UnblockDialogFragment.createUnblockListener(this, blockList, (UserJid) jid)).show(getSupportFragmentManager(), null);
    }

    @Override
    public void returnSelectedContacts() {
        // The keyboard is hidden first; the caller gets the picked jids as raw strings under
        // "contacts" with RESULT_OK.
        this.keyboard.hideSoftInput(this.getFocusTarget());
        final Intent intent = new Intent();
        intent.putExtra("contacts", EmptyChecker.toRawStrings(this.getSelectedJids()));
        this.setResult(RESULT_OK, intent);
        this.finish();
    }
}
