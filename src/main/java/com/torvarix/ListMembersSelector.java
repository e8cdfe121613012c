/*
 * Configures the shared multi-contact picker to create a new broadcast list. The overrides supply
 * the title, FAB icon, note text, unblock dialog and the 2-to-limit recipient bounds. Once the
 * choice is confirmed, returnSelectedContacts picks an unused "<seconds>@broadcast" id and
 * registers the chosen members under it. It then stores a system message for the new list, updates
 * the chat settings, opens the conversation and closes the picker. On a fresh start without
 * contacts permission, onCreate asks for it, and onActivityResult closes the picker if that
 * request fails.
 */
package com.torvarix;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import app.core.util.Log;

import app.core.ChatListStore;
import app.core.ContactManager;
import app.core.MultiContactSelector;
import app.core.ParticipantManager;
import app.core.ConversationFlags;
import app.core.contacts.ContactJid;
import app.core.data.MessageStore;
import app.core.jid.BroadcastJid;
import app.core.jid.UserJid;
import app.core.messages.factory.SystemMessageFactory;
import app.core.settings.ChatSettingsStore;
import app.core.system.Clock;
import app.core.system.PermissionsHelper;
import app.core.text.LinkifyText;
import app.core.util.Checks;

import java.util.List;

public class ListMembersSelector extends MultiContactSelector
{
  public final Clock clock = Clock.getInstance();
  public final ContactManager contactManager = ContactManager.getInstance();
  public final ChatSettingsStore chatSettings = ChatSettingsStore.getInstance();
  public final MessageStore messageStore = MessageStore.getInstance();
  public final ParticipantManager participantManager = ParticipantManager.getInstance();
  public final PermissionsHelper permissionManager = PermissionsHelper.getInstance();
  public final ChatListStore chatStore = ChatListStore.getInstance();
  public final SystemMessageFactory messageFactory = SystemMessageFactory.getInstance();
  
  @Override
  public int getTitleRes()
  {
    return R.string.new_list;
  }
  
  @Override
  public int getLimitReachedRes()
  {
    return R.plurals.broadcast_reach_limit;
  }
  
  @Override
  public int getMaxRecipients()
  {
    // The flag is turned into a hard maximum: a limit of 256 stays 256, while 0 becomes
    // Integer.MAX_VALUE, so no selection count can exceed it.
    int limit = ConversationFlags.broadcastRecipientLimit;
    // 0 means there is no limit
    if (limit == 0) {
      return Integer.MAX_VALUE;
    }
    return limit;
  }
  
  @Override
  public int getMinRecipients()
  {
    // A list needs at least two members.
    return 2;
  }
  
  @Override
  public Drawable getFabIcon()
  {
    return ContextCompat.getDrawable(this, R.drawable.ic_fab_check);
  }
  
  @Override
  public int getDoneRes()
  {
    return R.string.create;
  }
  
  @Override
  public String getRecipientsNote()
  {
    Me me = contactManager.me;
    String cc = me.cc;
    // own phone number, kept on one line by non-breaking spaces
    String number = strings.forceLtr(LinkifyText.formatPhoneNumber(cc, me.jabber_id.substring(cc.length()))).replace(' ', '\u00a0');
    return strings.getString(R.string.broadcast_to_recipients_note, new Object[] { number });
  }
  
  @Override
  public void showUnblockDialog(ContactJid contact)
  {
    String message = strings.getString(R.string.unblock_before_add_broadcast, new Object[] { contactNames.getDisplayName(contact) });
    // The contact must resolve to a user jid, because the unblock listener acts on a UserJid;
    // checkNotNull fails for any other kind.
    UserJid jid = contact.getJidAs(UserJid.class);
    Checks.checkNotNull(jid);
    showDialogFragment(UnblockDialogFragment.newInstance(message, R.string.blocked_title, false, UnblockDialogFragment.createUnblockListener(this, blockList, jid)));
  }
  
  @Override
  public void returnSelectedContacts()
  {
    // The id starts from the current time in whole seconds, so lists created in different seconds
    // start from different values.
    long id = System.currentTimeMillis() / 1000L;
    // The entries lock is held while the loop probes ids, so other holders of that lock cannot
    // change entries during the search. If 1000@broadcast is taken, 1001 is tried next, and so on.
    synchronized (chatStore.entries) {
      // take the first "<seconds>@broadcast" id that is not in use yet
      for (; chatStore.hasChat(BroadcastJid.parse(Long.toString(id) + "@broadcast")); id += 1L) {}
    }
    BroadcastJid jid = BroadcastJid.parse(Long.toString(id) + "@broadcast");
    Checks.checkNotNull(jid);
    List<UserJid> members = getSelectedJids();
    // Members are registered under the new jid before the system message that lists them is
    // stored.
    participantManager.addParticipants(jid, members);
    long now = clock.now();
    UserJid meJid = contactManager.selfJid;
    Checks.checkNotNull(meJid);
    messageStore.addMessage(messageFactory.createBroadcastMessage(jid, now, null, members, meJid));
    chatSettings.update(jid, false);
    startActivity(Conversation.createIntent(this, ConversationTarget.create(jid, "", System.currentTimeMillis())));
    // Finishing after starting the conversation removes the picker from the back stack.
    finish();
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // 150 is the result of the contacts permission request started in onCreate; anything but
    // RESULT_OK closes the picker, since it cannot list contacts.
    if (requestCode == 150) {
      if (resultCode != RESULT_OK)
      {
        Log.i("listmembersselector/permissions denied");
        finish();
      }
    }
    else
    {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setTitle(strings.getString(R.string.new_list));
    // The request is made only on first creation, so a recreated activity does not ask again. Its
    // outcome comes back through onActivityResult.
    if ((savedInstanceState == null) && (!permissionManager.hasContactsPermission())) {
      RequestPermissionActivity.requestContactsPermission(this, R.string.permission_contacts_access_on_new_broadcast_request, R.string.permission_contacts_access_on_new_broadcast, false);
    }
  }
}
