/*
 * Shows the details screen for an address-book contact named by the "uri" extra, with optional
 * "jid" and "phone" extras. onCreate builds a list with a header, a footer and a padded blank
 * footer, and registers a content observer and a change listener. It then calls updateContact and
 * updateBusinessCard. updateContact reloads the card, chooses which user jid stands for the
 * contact, and fills the status card and one row per distinct phone number. It then starts a
 * ContactPhotoTask, cancelling the previous one; the task loads the photo and the shared groups
 * off the main thread and posts each result to the main-thread poster's handler. onDestroy undoes
 * the registrations made in onCreate.
 */
package com.torvarix;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import c.a.f.Utils;
import androidx.core.view.ViewCompat;

import app.core.util.Log;

import app.core.PressEffectTouchListener;
import app.core.ThirdActionClickListener;
import app.core.InviteClickListener;
import app.core.PhoneComparator;
import app.core.PhotoResultRunnable;
import app.core.GroupsResultRunnable;
import app.core.PrimaryActionClickListener;
import app.core.GroupItemClickListener;
import app.core.SecondaryActionClickListener;
import app.core.util.AsyncExecutor;
import app.core.util.Checks;
import app.core.text.EmptyChecker;
import app.core.ChevronDrawable;
import app.core.ContactManager;
import app.core.RowInflater;
import app.core.ContactUpdateListener;
import app.core.ContactUriObserver;
import app.core.StatusTimeRefresher;
import app.core.jid.GroupJid;
import app.core.jid.ChatJid;
import app.core.jid.UserJid;
import app.core.jid.Jid;
import app.core.jid.MultiUserJid;
import app.core.GroupParticipantsStore;
import app.core.ContactsHub;
import app.core.MainThreadPoster;
import app.core.ContactChangeNotifier;
import app.core.ContactSubtitles;
import app.core.Capabilities;
import app.core.business.BusinessDetailsCard;
import app.core.contacts.ContactNameProvider;
import app.core.names.photos.AvatarLoader;
import app.core.system.locale.SettingsStore;
import app.core.system.ServerTime;
import app.core.system.ContextHolder;
import app.core.contacts.ContactStore;
import app.core.contacts.ContactJid;
import app.support.builder.outline.Outlined;
import shared.common.contact.card.model.ContactCard;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UnknownFormatConversionException;

public class AddContactResultActivity
extends ChatInfoActivity {
    /**
     * Created in onCreate, handed to the groups adapter, and stopped in onDestroy.
     */
    public AvatarLoader.Loader contactInfoLoader;
    /**
     * Read once from the "uri" extra. It is the key for the content observer and for each
     * ContactCard.load.
     */
    public Uri contactUri;
    /**
     * Starts as the "jid" extra, but updateContact reassigns it on every call and may leave it
     * null. Everything else reads it after that choice.
     */
    public UserJid contactJid;
    /**
     * The relative time string last shown. updateLastSeenText compares against it to skip
     * redundant setText calls.
     */
    public CharSequence lastSeenText;
    public ChatInfoLayout layout;
    public ImageView photoView;
    public View statusCard;
    public View businessCardView;
    public BusinessDetailsCard businessCardPresenter;
    public ContactInfo.GroupsAdapter groupsAdapter;
    /**
     * The in-flight photo/groups task. updateContact cancels it before replacing it so stale
     * results are not posted.
     */
    public ContactPhotoTask photoTask;
    /**
     * Main-looper handler that runs refreshRunnable. Its callbacks are removed before each
     * reschedule and again in onDestroy.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ContactsHub contactsHub = ContactsHub.getInstance();
    public final ServerTime timeFormatter = ServerTime.getInstance();
    public final Capabilities capabilities = Capabilities.getInstance();
    public final AvatarLoader contactLoaderFactory = AvatarLoader.getInstance();
    public final ContactStore contactDb = ContactStore.getInstance();
    public final ContactSubtitles displayNames = ContactSubtitles.getInstance();
    public final ContextHolder contextHolder = ContextHolder.getInstance();
    public final ContactNameProvider pushNames = ContactNameProvider.getInstance();
    public final SettingsStore strings = SettingsStore.getInstance();
    public final ContactChangeNotifier contactChangeNotifier = ContactChangeNotifier.instance;
    /**
     * The listener and observer below wrap this activity. They are registered in onCreate and
     * removed in onDestroy, and must stay paired.
     */
    public final ContactChangeNotifier.Listener contactChangeListener = new ContactUpdateListener(this);
    public final ContentObserver contactObserver = new ContactUriObserver(this, null);
    public final Runnable refreshRunnable = new StatusTimeRefresher(this);

    @Override
    public ChatJid getContactJid() {
        return this.contactJid;
    }

    // Refresh more often while the status timestamp is recent.
    public final long getRefreshDelay() {
        // Returns the slow 60 s interval when no contact is known or it has no status timestamp.
        ContactJid contactInfo = this.contactJid == null ? null : this.contactDb.getContact(this.contactJid);
        if (contactInfo == null) {
            return 60000L;
        }
        if (contactInfo.statusTimestamp == 0L) {
            return 60000L;
        }
        // The age is the current time minus the server timestamp converted to local time. For
        // example, a status 30 s old gives 500 ms, 10 minutes old gives 5000 ms, and 2 hours old
        // gives 20000 ms. A timestamp in the future gives a negative age, which takes the 500 ms
        // branch.
        long age = System.currentTimeMillis() - this.timeFormatter.toLocalTime(contactInfo.statusTimestamp);
        if (age < 60000L) {
            return 500L;
        }
        if (age < 3600000L) {
            return 5000L;
        }
        return 20000L;
    }

    public final void updateContact() {
        Outlined.appendAndLog(Outlined.newBuilder("add-contact/update uri:"), this.contactUri);
        // The card is reloaded from contactUri on every call. A card with no contact means the
        // entry is gone, so the screen closes instead of rendering.
        ContactCard card = ContactCard.load(this, this.contactDb, this.contextHolder, this.strings, this.contactUri);
        if (card.contact == null) {
            Log.i("add-contact/update/deleted");
            this.finish();
            return;
        }
        this.layout.setTitleText(card.structuredName.displayName);
        // The "phone" extra is reduced to digits so it can be compared with the digit-only form of
        // each card number.
        String phone = Utils.digitsOnly(this.getIntent().getStringExtra("phone"));
        // The "jid" extra is re-read on every call and kept only if some number on the card has
        // the same digits as the "phone" extra.
        if ((this.contactJid = UserJid.fromString(this.getIntent().getStringExtra("jid"))) != null) {
            boolean notFound = true;
            if (card.phones != null) {
                for (ContactCard.Phone entry : card.phones) {
                    if (Utils.digitsOnly(entry.number).equals(phone)) {
                        notFound = false;
                        break;
                    }
                }
            }
            if (notFound) {
                this.contactJid = null;
            }
        }
        // Fallback choice: the jid of the entry matching the phone extra wins. Entries with an
        // empty jid are skipped. If none match, the loop keeps overwriting, so the last entry with
        // a jid is used. For phones A(jid a) and B(jid b) with no match, the result is b.
        if (this.contactJid == null) {
            if (card.phones != null) {
                for (ContactCard.Phone entry : card.phones) {
                    if (EmptyChecker.isEmpty(entry.jid)) continue;
                    if (Utils.digitsOnly(entry.number).equals(phone)) {
                        this.contactJid = entry.jid;
                        break;
                    }
                    this.contactJid = entry.jid;
                }
            }
        }
        // Null when no jid was chosen or the store does not know it. The status-card branches
        // below treat a null result as unregistered.
        ContactJid contact = this.contactJid != null ? this.contactDb.getContact(this.contactJid) : null;
        TextView contactStatusView = (TextView)this.findViewById(R.id.conversation_contact_status);
        TextEmojiLabel statusView = (TextEmojiLabel)this.statusCard.findViewById(R.id.status);
        TextView textView = (TextView)this.statusCard.findViewById(R.id.status_info);
        View view = this.statusCard.findViewById(R.id.status_separator);
        TextView textView2 = (TextView)this.statusCard.findViewById(R.id.status_and_phone_title);
        // The status card is shown (0, VISIBLE) only when the card has at least one phone;
        // otherwise it is GONE (8).
        this.statusCard.setVisibility(card.phones != null && !card.phones.isEmpty() ? 0 : 8);
        // The header reads "info and phone" only for a registered contact with a non-empty status;
        // otherwise it reads just "phone".
        textView2.setText(this.strings.getString(contact != null && contact.isRegistered && !TextUtils.isEmpty(contact.status) ? R.string.contact_info_and_phone : R.string.contact_phone));
        if (contact != null && contact.isRegistered) {
            this.layout.setTitleVerified(contact.getVerifiedLevel());
            String subtitle = this.displayNames.getSubtitle(contact);
            contactStatusView.setText(subtitle);
            contactStatusView.setVisibility(TextUtils.isEmpty(subtitle) ? 8 : 0);
            // When shouldShowPushName is false, the layout's push name is left as it was rather
            // than cleared.
            if (contact.shouldShowPushName()) {
                // A non-business contact shows "~" plus its push name. A business without a
                // verified name shows "~" plus the provider's display name. Any other case clears
                // the push name.
                if (!contact.isBusiness() && !TextUtils.isEmpty(contact.pushName)) {
                    this.layout.setPushName(Outlined.newBuilder("~").append(contact.pushName).toString());
                } else if (contact.isBusiness() && !contact.isVerifiedName()) {
                    this.layout.setPushName(Outlined.newBuilder("~").append(this.pushNames.getDisplayName(contact)).toString());
                } else {
                    this.layout.setPushName(null);
                }
            }
            if (!TextUtils.isEmpty(contact.status)) {
                statusView.setVisibility(0);
                textView.setVisibility(0);
                view.setVisibility(0);
                this.updateLastSeenText();
                // Pending refreshes are removed first so repeated updateContact calls do not stack
                // copies of refreshRunnable. A new one is scheduled only when a timestamp exists.
                this.handler.removeCallbacks(this.refreshRunnable);
                if (contact.statusTimestamp != 0L) {
                    this.handler.postDelayed(this.refreshRunnable, this.getRefreshDelay());
                }
                statusView.setEmojiText(contact.status);
            } else {
                statusView.setVisibility(8);
                textView.setVisibility(8);
                view.setVisibility(8);
            }
        } else {
            contactStatusView.setVisibility(8);
            statusView.setVisibility(8);
            textView.setVisibility(8);
            view.setVisibility(8);
        }
        ViewGroup phonesContainer = (ViewGroup)this.findViewById(R.id.other_phones_container);
        // Rows are rebuilt from scratch each call, so no row from an earlier card survives.
        phonesContainer.removeAllViews();
        if (card.phones != null) {
            UserJid jid = this.contactJid;
            // For a registered contact, each card number whose digits equal the phone extra gets
            // the chosen jid. That number then shows as reachable even if the card entry had no
            // jid.
            if (contact != null && contact.isRegistered && jid != null) {
                for (ContactCard.Phone entry : card.phones) {
                    if (!Utils.digitsOnly(entry.number).equals(phone)) continue;
                    entry.jid = jid;
                }
            }
            // Sorting happens before de-duplication, so the order decides which of two
            // suffix-related numbers is kept: the earlier one.
            Collections.sort(card.phones, new PhoneComparator(phone));
            List<ContactCard.Phone> uniquePhones = new ArrayList<ContactCard.Phone>(card.phones.size());
            boolean anyRegistered = false;
            for (ContactCard.Phone entry : card.phones) {
                String number = Utils.digitsOnly(entry.number);
                // Skip a number that is a suffix of one already listed, or the other way round.
                boolean isNew = true;
                Iterator<ContactCard.Phone> iterator = uniquePhones.iterator();
                while (iterator.hasNext()) {
                    String listed = Utils.digitsOnly(iterator.next().number);
                    // For example, "15551234567" listed first hides a later "5551234567", because
                    // the longer number ends with the shorter. A number with no digits counts as a
                    // suffix of every number.
                    if (number.endsWith(listed) || listed.endsWith(number)) {
                        isNew = false;
                        break;
                    }
                }
                if (!isNew) continue;
                uniquePhones.add(entry);
                // Only kept entries count, so anyRegistered is true if at least one displayed
                // number has a jid.
                anyRegistered |= !EmptyChecker.isEmpty(entry.jid);
            }
            // The index is counted only so the last row can hide its divider.
            int index = 0;
            for (ContactCard.Phone entry : uniquePhones) {
                ++index;
                View row = RowInflater.inflate(this.strings, this.getLayoutInflater(), R.layout.contact_info_phone, phonesContainer, false);
                // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                phonesContainer.addView(row, -1, -2);
                View divider = row.findViewById(R.id.divider);
                if (index == uniquePhones.size()) {
                    divider.setVisibility(8);
                } else {
                    divider.setVisibility(0);
                }
                View primaryActionButton = row.findViewById(R.id.primary_action_btn);
                View primaryActionIcon = row.findViewById(R.id.primary_action_icon);
                View secondaryActionButton = row.findViewById(R.id.secondary_action_btn);
                View thirdActionButton = row.findViewById(R.id.third_action_btn);
                // Looked up only for a non-empty jid. A non-null result turns on the primary,
                // secondary and (if enabled) third action buttons for this row.
                ContactJid phoneContact = EmptyChecker.isEmpty(entry.jid) ? null : this.contactDb.getContact(entry.jid);
                if (phoneContact != null) {
                    primaryActionIcon.setVisibility(0);
                    primaryActionButton.setOnClickListener(new PrimaryActionClickListener(this, phoneContact));
                } else {
                    primaryActionIcon.setVisibility(8);
                }
                TextView titleView = (TextView)row.findViewById(R.id.title_tv);
                RowInflater.applyDirection(titleView);
                titleView.setText(entry.number);
                TextView subtitleView = (TextView)row.findViewById(R.id.subtitle_tv);
                subtitleView.setText(entry.label);
                subtitleView.setVisibility(TextUtils.isEmpty(entry.label) ? 8 : 0);
                if (phoneContact != null) {
                    secondaryActionButton.setVisibility(0);
                    secondaryActionButton.setOnTouchListener(new PressEffectTouchListener(0.15f, 0.15f, 0.15f, 0.15f));
                    secondaryActionButton.setOnClickListener(new SecondaryActionClickListener(this, phoneContact));
                } else {
                    secondaryActionButton.setVisibility(8);
                }
                // The third action needs both a known contact and the capability flag; otherwise
                // the button is hidden.
                if (phoneContact != null && Capabilities.isThirdActionEnabled()) {
                    thirdActionButton.setVisibility(0);
                    thirdActionButton.setOnTouchListener(new PressEffectTouchListener(0.15f, 0.15f, 0.15f, 0.15f));
                    thirdActionButton.setOnClickListener(new ThirdActionClickListener(this, phoneContact));
                } else {
                    thirdActionButton.setVisibility(8);
                }
                // The invite button is added only when this number is unknown and no displayed
                // number has a jid. A contact reachable on any number gets no invite rows.
                if (phoneContact != null || anyRegistered) continue;
                RowInflater.inflate(this.strings, this.getLayoutInflater(), R.layout.invite_button, (ViewGroup)row.findViewById(R.id.content), true)
                        .findViewById(R.id.invite).setOnClickListener(new InviteClickListener(this, entry));
            }
        }
        // The previous task is cancelled before a new one starts. Because the task checks
        // isCancelled before posting, results for an outdated jid are dropped.
        AsyncTask task = this.photoTask;
        if (task != null) {
            task.cancel(true);
        }
        // The task captures the jid chosen above and the same uri, and runs on the inherited
        // taskExecutor.
        this.photoTask = new ContactPhotoTask(this, this.contactJid, this.contactUri);
        ((AsyncExecutor)this.taskExecutor).execute(this.photoTask, new Void[0]);
    }

    public final void updateLastSeenText() {
        TextView textView = (TextView)this.findViewById(R.id.status_info);
        ContactJid contactJid = this.contactJid == null ? null : this.contactDb.getContact(this.contactJid);
        // Formats the time relative to now with minimum resolution 0 and no flags. The text is
        // only touched when the string differs from the last one shown.
        if (contactJid != null && contactJid.statusTimestamp != 0L) {
            try {
                CharSequence charSequence = DateUtils.getRelativeTimeSpanString(this.timeFormatter.toLocalTime(contactJid.statusTimestamp), System.currentTimeMillis(), 0L, 0);
                if (!TextUtils.equals(this.lastSeenText, charSequence)) {
                    this.lastSeenText = charSequence;
                    textView.setText(this.lastSeenText);
                }
            }
            catch (UnknownFormatConversionException unknownFormatConversionException) {
                Log.e(unknownFormatConversionException);
                textView.setText("");
            }
            return;
        }
        // No known contact or no timestamp leaves the field empty.
        textView.setText("");
    }

    public void updateBusinessCard(boolean initial, boolean restored) {
        // Reads the jid chosen by updateContact, so this must run after it.
        ContactJid contactJid = this.contactJid != null ? this.contactDb.getContact(this.contactJid) : null;
        if (contactJid != null && contactJid.isBusiness()) {
            // The stub is inflated once. Later calls reuse the same view and presenter and only
            // rebind them with the current contact.
            if (this.businessCardView == null) {
                ViewStub viewStub = (ViewStub)this.findViewById(R.id.business_details_card_stub);
                viewStub.setLayoutResource(R.layout.business_details_card);
                this.businessCardView = viewStub.inflate();
                RowInflater.applyLayoutDirection(this.strings, this.businessCardView, null);
                this.businessCardPresenter = new BusinessDetailsCard(this, this.businessCardView, contactJid, false);
            }
            BusinessDetailsCard presenter = this.businessCardPresenter;
            if (presenter != null) {
                presenter.bind(initial, restored, contactJid, null);
            }
        } else if (this.businessCardView != null) {
            this.businessCardView.setVisibility(8);
        }
    }

    public final void setGroups(List<ContactJid> list) {
        ContactInfo.GroupsAdapter adapter = this.groupsAdapter;
        // The adapter's list is replaced directly and then notified. Visibility below follows the
        // adapter's count, not the list itself.
        adapter.groups = list;
        adapter.notifyDataSetChanged();
        if (this.groupsAdapter.getCount() == 0) {
            Outlined.setVisibilities(this, R.id.groups_card, 8, R.id.list_bottom_shadow, 8);
        } else {
            Outlined.setVisibilities(this, R.id.groups_card, 0, R.id.list_bottom_shadow, 0);
            TextView groupsInfo = (TextView)this.findViewById(R.id.groups_info);
            // The count is formatted with the locale number format from the settings store and
            // shown in the groups header.
            groupsInfo.setText(this.strings.getNumberFormat().format(this.groupsAdapter.groups.size()));
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The contact is identified by the "uri" extra; the "jid" extra is only a starting guess
        // that updateContact may replace.
        this.contactUri = (Uri)this.getIntent().getParcelableExtra("uri");
        this.contactJid = UserJid.fromString(this.getIntent().getStringExtra("jid"));
        // Observes only this uri, not its descendants, and relies on contactObserver to react to
        // changes.
        this.getContentResolver().registerContentObserver(this.contactUri, false, this.contactObserver);
        this.contactInfoLoader = this.contactLoaderFactory.createLoader(this);
        this.layout = (ChatInfoLayout)RowInflater.inflate(this.strings, this.getLayoutInflater(), R.layout.contact_info, null, false);
        this.setContentView(this.layout);
        Toolbar toolbar = (Toolbar)this.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setContentInsetsAbsolute(0, 0);
        this.setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationIcon(new ChevronDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_back_shadow)));
        ListView listView = this.getListView();
        View header = RowInflater.inflate(this.strings, this.getLayoutInflater(), R.layout.activity_add_contact_result_header, listView, false);
        // The header is marked not important for accessibility and added as non-selectable, so
        // list clicks only reach the group rows.
        ViewCompat.setImportantForAccessibility(header, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        listView.addHeaderView(header, null, false);
        listView.setOnItemClickListener(new GroupItemClickListener(this));
        this.layout.init();
        TextPaint paint = new TextPaint();
        paint.setTextSize(this.getResources().getDimension(R.dimen.abc_text_size_menu_material));
        int n2 = this.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_padding_end_material);
        int n3 = this.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_padding_start_material);
        // The wide menu width is the start padding plus the end padding plus the measured width of
        // the edit menu title. For example, 16 and 16 px of padding and a 200 px label give 232
        // px.
        n2 = n3 + n2 + (int)paint.measureText(this.strings.getString(R.string.edit_contact_in_address_book));
        this.layout.setMenuWidths(this.getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material), n2);
        View footer = RowInflater.inflate(this.strings, this.getLayoutInflater(), R.layout.activity_add_contact_result_footer, listView, false);
        listView.addFooterView(footer, null, false);
        LinearLayout linearLayout = new LinearLayout(this);
        Point point = new Point();
        Outlined.getDisplaySize(this, point);
        // A blank footer whose bottom padding equals the display height. It is passed to
        // layout.attachListViews together with the header and footer.
        linearLayout.setPadding(0, 0, 0, point.y);
        listView.addFooterView(linearLayout, null, false);
        this.photoView = (ImageView)this.findViewById(R.id.picture);
        this.statusCard = this.findViewById(R.id.status_card);
        this.groupsAdapter = new ContactInfo.GroupsAdapter(this, this.taskExecutor, this.pushNames, this.strings, this.listHelper, this.contactInfoLoader);
        this.groupsAdapter.compactRows = true;
        listView.setAdapter(this.groupsAdapter);
        // The list starts empty; group rows arrive only when the photo task posts its groups
        // result.
        this.setGroups(null);
        this.layout.attachListViews(header, footer, linearLayout, this.groupsAdapter);
        // The listener is registered before the first updateContact. updateBusinessCard runs last
        // because it depends on the jid chosen there, and its restored flag is true when a saved
        // state bundle exists.
        this.contactChangeNotifier.addListener(this.contactChangeListener);
        this.updateContact();
        this.updateBusinessCard(true, bundle != null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is what onOptionsItemSelected matches. showAsAction 2 is
        // SHOW_AS_ACTION_ALWAYS.
        menu.add(0, 1, 0, this.strings.getString(R.string.edit_contact_in_address_book)).setShowAsAction(2);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Undoes each registration from onCreate, stops the avatar loader, drops any pending
        // status refresh, and clears the photo drawable.
        super.onDestroy();
        this.getContentResolver().unregisterContentObserver(this.contactObserver);
        this.contactChangeNotifier.removeListener(this.contactChangeListener);
        this.contactInfoLoader.stop();
        this.handler.removeCallbacks(this.refreshRunnable);
        this.photoView.setImageDrawable(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == 1) {
            try {
                // Opens the system edit screen for the original "uri" extra with request code 1.
                this.startActivityForResult(new Intent("android.intent.action.EDIT", (Uri)this.getIntent().getParcelableExtra("uri")), 1);
            }
            catch (ActivityNotFoundException activityNotFoundException) {
                Log.e("app/start-activity ", activityNotFoundException);
                this.toaster.show(R.string.activity_not_found, Toast.LENGTH_SHORT);
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Loads the photo and the groups shared with the contact in the background. It holds the
     * activity only through a weak reference so a running task does not keep a closed screen
     * alive.
     */
    public static class ContactPhotoTask
    extends AsyncTask<Void, Void, Void> {
        public final MainThreadPoster uiPoster;
        public final ContactManager selfInfo;
        public final AvatarLoader loaderFactory;
        public final ContactStore contactDb;
        public final ContextHolder accountInfo;
        public final GroupParticipantsStore groupDirectory;
        public final WeakReference<AddContactResultActivity> activityRef;
        public final UserJid contactJid;
        public final Uri photoUri;

        public ContactPhotoTask(AddContactResultActivity addContactResultActivity, UserJid jid, Uri uri) {
            this.uiPoster = MainThreadPoster.getInstance();
            this.selfInfo = ContactManager.getInstance();
            this.loaderFactory = AvatarLoader.getInstance();
            this.contactDb = ContactStore.getInstance();
            this.accountInfo = ContextHolder.getInstance();
            this.groupDirectory = GroupParticipantsStore.getInstance();
            // The jid and uri are captured at construction, so later reassignment of the
            // activity's fields does not change what this task loads.
            this.activityRef = new WeakReference<AddContactResultActivity>(addContactResultActivity);
            this.contactJid = jid;
            this.photoUri = uri;
        }

        public final void publishPhoto(Bitmap bitmap) {
            // Results are posted only while the task is not cancelled. A cancelled task's photo
            // never reaches the screen.
            if (!this.isCancelled()) {
                this.uiPoster.handler.post(new PhotoResultRunnable(this, bitmap));
            }
        }

        @Override
        public Void doInBackground(Void ... params) {
            if (!this.isCancelled()) {
                Jid jid = this.contactJid;
                // There are three photo paths: a system jid posts no photo, a known contact uses
                // the avatar loader at size 640, and anything else falls back to the system
                // contacts photo for the uri.
                if (jid != null && jid.isSystemJid()) {
                    this.publishPhoto(null);
                } else {
                    ContactJid contact = this.contactJid == null ? null : this.contactDb.getContact(this.contactJid);
                    if (contact != null) {
                        // The contact's photoLoadRequested flag is set before the loader is asked
                        // for the bitmap.
                        contact.photoLoadRequested = true;
                        this.publishPhoto(this.loaderFactory.loadBitmap(contact, 640, 0.0f, false));
                    } else {
                        Uri lookupUri = ContactsContract.Contacts.lookupContact(this.accountInfo.getContentResolver(), this.photoUri);
                        Bitmap bitmap = null;
                        if (lookupUri != null) {
                            // Asks for the high-resolution photo. A missing lookup or stream
                            // leaves the bitmap null, and null is still posted.
                            InputStream stream = ContactsContract.Contacts.openContactPhotoInputStream(this.accountInfo.getContentResolver(), lookupUri, true);
                            if (stream != null) {
                                try {
                                    bitmap = BitmapFactory.decodeStream(stream);
                                }
                                finally {
                                    try {
                                        stream.close();
                                    }
                                    catch (IOException iOException) {
                                        // A failed close does not affect the decoded photo.
                                    }
                                }
                            }
                        }
                        this.publishPhoto(bitmap);
                    }
                }
            }
            // A group is included only when it has a non-pseudo jid and metadata, and its
            // participants include both the contact and the current user.
            if (!this.isCancelled()) {
                List<ContactJid> groups = new ArrayList<ContactJid>();
                if (this.contactJid != null) {
                    for (ContactJid contactInfo : this.contactDb.getAllContacts()) {
                        // Cancellation is checked on each iteration so a long contact scan stops
                        // early.
                        if (this.isCancelled()) break;
                        if (!contactInfo.isGroup() || contactInfo.getJid() == null || EmptyChecker.isPseudoJid(contactInfo.getJid()) || contactInfo.groupMetadata == null) continue;
                        GroupParticipantsStore store = this.groupDirectory;
                        Jid groupJid = contactInfo.getJidAs(GroupJid.class);
                        Checks.checkNotNull(groupJid);
                        Collection<UserJid> participants = store.get((MultiUserJid)groupJid).getParticipantJids();
                        if (!participants.contains(this.contactJid)) continue;
                        UserJid selfJid = this.selfInfo.selfJid;
                        Checks.checkNotNull(selfJid);
                        if (!participants.contains(selfJid)) continue;
                        groups.add(contactInfo);
                    }
                }
                // The list is posted even when empty, including when no jid was chosen, so the
                // screen always receives a groups result unless the task was cancelled.
                if (!this.isCancelled()) {
                    this.uiPoster.handler.post(new GroupsResultRunnable(this, groups));
                }
            }
            return null;
        }

        /**
         * Left empty because both results are delivered by posting runnables from doInBackground.
         */
        @Override
        public void onPostExecute(Void result) {
        }
    }
}
