/*
 * Sets up the shared multi-contact picker for editing a broadcast list's recipients, supplying its
 * icon, strings and recipient limits, and hands the chosen contacts back to the caller as an
 * activity result.
 */
package com.torvarix;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import app.core.util.Checks;
import app.core.text.EmptyChecker;
import app.core.jid.UserJid;
import app.core.jid.Jid;
import app.core.MultiContactSelector;
import app.core.ConversationFlags;
import app.core.contacts.ContactJid;
import app.core.BlockListManager;

public class EditBroadcastRecipientsSelector extends MultiContactSelector {
    @Override
    public Drawable getFabIcon() {
        return androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_fab_check);
    }

    @Override
    public int getDoneRes() {
        return R.string.done;
    }

    @Override
    public int getLimitReachedRes() {
        return R.plurals.broadcast_reach_limit;
    }

    @Override
    public int getMaxRecipients() {
        // A limit of 0 is turned into no cap; e.g. 0 gives Integer.MAX_VALUE and 50 gives 50.
        int i = ConversationFlags.broadcastRecipientLimit;
        if (i == 0) {
            return Integer.MAX_VALUE;
        }
        return i;
    }

    @Override
    public int getMinRecipients() {
        return 2;
    }

    @Override
    public int getTitleRes() {
        return R.string.edit_broadcast_recipients;
    }

    /**
     * Sets RESULT_OK with the selection under the "contacts" key and finishes, so the caller reads
     * it in its result handler.
     */
    @Override
    public void returnSelectedContacts() {
        Intent intent = new Intent();
        intent.putExtra("contacts", EmptyChecker.toRawStrings(getSelectedJids()));
        // The extra carries the selected contacts as strings.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The dialog names the contact, and its listener is built to unblock that contact as a UserJid
     * through blockList; a contact with no UserJid fails checkNotNull.
     */
    @Override
    public void showUnblockDialog(ContactJid contactJid) {
        String message = strings.getString(R.string.unblock_before_add_broadcast, new Object[]{contactNames.getDisplayName(contactJid)});
        BlockListManager blockList = this.blockList;
        Jid jid = contactJid.getJidAs(UserJid.class);
        Checks.checkNotNull(jid);
        showDialogFragment(UnblockDialogFragment.newInstance(message, R.string.blocked_title, false,
                UnblockDialogFragment.createUnblockListener(this, blockList, (UserJid) jid)));
    }
}
