/*
 * Shows the contacts currently receiving this user's live location, with a per-row time left, plus
 * a "stop sharing" button and confirmation dialog. refreshList copies the contacts from the live
 * location manager into sharingContacts, which SharingAdapter reads directly. It then switches
 * between the list views and an empty-state view. onCreate builds the views, does a first refresh
 * and only then registers a listener with the manager; onDestroy removes that listener. Dialog id
 * 0 is the stop-sharing confirmation, whose positive button goes to StopSharingDialogListener.
 */
package com.torvarix;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;

import c.a.f.Utils;

import app.core.BaseActivity;
import app.core.ScrollElevationListener;
import app.core.SharingChangeListener;
import app.core.SharingItemClickListener;
import app.core.StopSharingClickListener;
import app.core.StopSharingDialogListener;
import app.core.RowInflater;
import app.core.contacts.ContactNameProvider;
import app.core.contacts.ContactJid;
import app.core.names.photos.AvatarLoader;
import app.core.jid.ChatJid;
import app.core.location.LiveLocationManager;
import app.core.system.Clock;
import app.core.util.Checks;

import java.util.ArrayList;
import java.util.List;

public class LiveLocationPrivacyActivity extends BaseActivity
{
  public View bottomButtonContainer;
  public View footerView;
  public TextView titleView;
  public Button stopSharingButton;
  public AvatarLoader.Loader avatarLoader;
  /**
   * This is the adapter's only data source, and only refreshList replaces its contents. The
   * adapter must be notified after every change, or it reports stale counts.
   */
  public final List<ContactJid> sharingContacts = new ArrayList();
  public View listContainer;
  public ListView listView;
  public ScrollView notSharingView;
  public SharingAdapter adapter;
  public final Clock clock = Clock.getInstance();
  public final AvatarLoader avatarProvider = AvatarLoader.getInstance();
  public final ContactNameProvider displayNameProvider = ContactNameProvider.getInstance();
  public final LiveLocationManager liveLocationManager = LiveLocationManager.getInstance();
  public final LiveLocationManager.Listener liveLocationListener = new SharingChangeListener(this);
  
  /**
   * The list is emptied and refilled in place rather than swapped, because the adapter holds no
   * copy of its own and always reads this same list.
   */
  public final void refreshList()
  {
    sharingContacts.clear();
    sharingContacts.addAll(liveLocationManager.getSharingContacts());
    adapter.notifyDataSetChanged();
    // Exactly one of the list group and notSharingView is shown at a time.
    if (sharingContacts.isEmpty())
    {
      titleView.setVisibility(View.GONE);
      footerView.setVisibility(View.GONE);
      listContainer.setVisibility(View.GONE);
      listView.setVisibility(View.GONE);
      notSharingView.setVisibility(View.VISIBLE);
      stopSharingButton.setVisibility(View.GONE);
    }
    else
    {
      // The plural form and the inserted number both come from the list size. With three contacts,
      // the "three" form is chosen and 3 is substituted into it.
      titleView.setText(strings.getQuantityString(R.plurals.live_location_currently_sharing, sharingContacts.size(), new Object[] { Integer.valueOf(sharingContacts.size()) }));
      titleView.setVisibility(View.VISIBLE);
      footerView.setVisibility(View.VISIBLE);
      notSharingView.setVisibility(View.GONE);
      listContainer.setVisibility(View.VISIBLE);
      listView.setVisibility(View.VISIBLE);
      stopSharingButton.setVisibility(View.VISIBLE);
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(RowInflater.inflate(strings, getLayoutInflater(), R.layout.live_location_privacy, null, false));
    ActionBar actionBar = getSupportActionBar();
    Checks.checkNotNull(actionBar);
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setTitle(strings.getString(R.string.settings_privacy_live_location));
    avatarLoader = avatarProvider.createLoader(this);
    adapter = new SharingAdapter();
    listContainer = findViewById(R.id.list_view_container);
    listView = ((ListView)findViewById(R.id.list_view));
    View header = RowInflater.inflate(strings, getLayoutInflater(), R.layout.live_location_list_header, null, false);
    // The header only shows the count title. It is kept out of accessibility so that it is not
    // treated as a list row.
    ViewCompat.setImportantForAccessibility(header, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
    titleView = ((TextView)header.findViewById(R.id.title));
    notSharingView = ((ScrollView)findViewById(R.id.live_location_not_sharing));
    bottomButtonContainer = findViewById(R.id.bottom_button_container);
    stopSharingButton = ((Button)findViewById(R.id.stop_sharing_btn));
    // Header and footer are added before setAdapter, since older platform versions reject
    // addHeaderView once an adapter has been set.
    listView.addHeaderView(header);
    footerView = RowInflater.inflate(strings, getLayoutInflater(), R.layout.live_location_privacy_footer, null, false);
    listView.addFooterView(footerView);
    listView.setOnItemClickListener(new SharingItemClickListener(this));
    listView.setAdapter(adapter);
    // The scroll listener only sets elevation, and view elevation exists from API 21 on, so it is
    // attached only there.
    if (Build.VERSION.SDK_INT >= 21) {
      listView.setOnScrollListener(new ScrollElevationListener(this, getResources().getDimensionPixelSize(R.dimen.settings_bottom_button_elevation)));
    }
    stopSharingButton.setOnClickListener(new StopSharingClickListener(this));
    // The views are filled once before the listener is registered, so the screen is correct even
    // before the manager reports any change.
    refreshList();
    liveLocationManager.addListener(liveLocationListener);
  }
  
  @Override
  public Dialog onCreateDialog(int id)
  {
    // Only id 0 is built here; every other id goes to the base activity.
    if (id != 0) {
      return super.onCreateDialog(id);
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    String message = strings.getString(R.string.live_location_stop_sharing_dialog);
    builder.setMessage(message);
    builder.setCancelable(true);
    builder.setNegativeButton(strings.getString(R.string.cancel), null);
    builder.setPositiveButton(strings.getString(R.string.live_location_stop), new StopSharingDialogListener(this));
    Dialog dialog = builder.create();
    // Window features have to be requested before the dialog's content is set up. Doing it right
    // after create(), before it is shown, meets that.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    return dialog;
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // The listener added in onCreate is removed here, so the manager stops calling into this
    // destroyed activity.
    liveLocationManager.listeners.remove(liveLocationListener);
  }
  
  /**
   * ListView wraps this adapter to account for the header and footer, so positions here index
   * sharingContacts directly.
   */
  public class SharingAdapter
    extends BaseAdapter
  {
    public SharingAdapter() {}
    
    @Override
    public int getCount()
    {
      return sharingContacts.size();
    }
    
    @Override
    public Object getItem(int position)
    {
      return sharingContacts.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
      // Ids come from the contacts themselves, which is what lets hasStableIds return true below.
      return sharingContacts.get(position).getId();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      ViewHolder holder;
      // Rows are recycled. A new row caches its child views in a ViewHolder tag, and a reused row
      // gets its holder back from that tag.
      if (convertView == null)
      {
        convertView = RowInflater.inflate(strings, getLayoutInflater(), R.layout.live_location_privacy_row, parent, false);
        holder = new ViewHolder();
        holder.nameView = ((TextEmojiLabel)convertView.findViewById(R.id.name));
        holder.timeLeftView = ((TextView)convertView.findViewById(R.id.time_left));
        holder.avatarView = ((ImageView)convertView.findViewById(R.id.avatar));
        convertView.setTag(holder);
      }
      else
      {
        holder = (ViewHolder)convertView.getTag();
      }
      ContactJid contact = sharingContacts.get(position);
      // A null entry keeps the recycled row as it is, possibly still showing an earlier contact.
      if (contact == null) {
        return convertView;
      }
      long now = clock.now();
      ChatJid jid = contact.getJidAs(ChatJid.class);
      Checks.checkNotNull(jid);
      long expiration = liveLocationManager.getExpiration(jid);
      holder.contact = contact;
      // The time left is the expiration minus the current clock value. An expiration of 5000 with
      // now at 2000 passes 3000 to the formatter.
      holder.timeLeftView.setText(Utils.formatTimeLeft(strings, expiration - now));
      holder.nameView.setText(strings.adjustDirection(displayNameProvider.getDisplayName(contact)));
      // The avatar is bound from the holder's contact, which was set to this row's contact just
      // above.
      avatarLoader.bind(holder.contact, holder.avatarView, true);
      return convertView;
    }
    
    @Override
    public boolean hasStableIds()
    {
      return true;
    }
  }
  
  /**
   * Caches one row's views and its contact, so binding a recycled row needs no findViewById calls.
   */
  private static class ViewHolder
  {
    public ContactJid contact;
    public ImageView avatarView;
    public TextEmojiLabel nameView;
    public TextView timeLeftView;
    
    public ViewHolder() {}
  }
}
