/*
 * Keeps three lists in step: every eligible contact, the subset that matches the search, and the
 * picks in the order they were made, with each contact's selected flag following whether it is
 * among the picks. Loading rebuilds all three from raw jid strings, which is how picks survive
 * recreation, a permission grant and a contact change. Toggling edits the picks, then refreshes
 * the strip and the list. Subclasses tune the screen through the overridable hooks for title,
 * limits, texts and the done action, and the strip's show and hide animators drive the container's
 * height.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.contacts.ContactJid;
import app.core.contacts.ContactNameProvider;
import app.core.contacts.ContactStore;
import app.core.jid.UserJid;
import app.core.names.photos.AvatarLoader;
import app.core.system.PermissionsHelper;
import app.core.text.EmptyChecker;

import com.torvarix.R;
import com.torvarix.SelectionCheckView;
import com.torvarix.TextEmojiLabel;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Picks several contacts: lists the registered contacts (not the own account) by name, searches
 * them by name or number, picks and unpicks them on a tap and shows the picks as a strip above the
 * list, keeps to the limit and the minimum, and hands the picks to the screen's finish hook.
 * Listing contacts needs the contacts permission; they are listed once it is granted.
 */
public class MultiContactSelector extends BaseActivity {
    /**
     * A change to the shared block list redraws the rows through the listener registered in
     * onCreate.
     */
    public final BlockListManager blockList = BlockListManager.getInstance();
    public final ContactNameProvider contactNames = ContactNameProvider.getInstance();
    /**
     * Created in onCreate and stopped in onDestroy; binds the photos of both the rows and the
     * chips.
     */
    public AvatarLoader.Loader avatarSession;
    /** The words in the search box, lower case. */
    public List<String> searchTerms = new ArrayList<>();
    /**
     * The chips and getSelectedJids follow this order.
     */
    public final List<ContactJid> pickedContacts = new ArrayList<>();
    /**
     * Registered contacts other than the own account, sorted by display name; loadContacts
     * rebuilds it.
     */
    public final List<ContactJid> allContacts = new ArrayList<>();
    /**
     * The entries of allContacts that match every search term; the list adapter reads only this
     * list.
     */
    private final List<ContactJid> shownContacts = new ArrayList<>();
    /**
     * Whether the last load had the contacts permission; while it is false, onStart loads again.
     */
    private boolean contactsListed;
    public ListView listView;
    public BaseAdapter contactsAdapter;
    public RecyclerView.Adapter<?> selectedListAdapter;
    public RecyclerView selectedList;
    public View selectedListContainer;
    public View emptyHeader;
    /**
     * Full strip height in pixels; the animators run between 0 and this value.
     */
    public int selectedListHeight;
    public ValueAnimator showAnimator;
    public ValueAnimator hideAnimator;
    /**
     * True when the system has animations turned off; the strip then jumps straight to its end
     * height.
     */
    public boolean animationsDisabled;
    public int fabMargin;
    public View primaryFab;
    /** This picker has one action button; a second one is never made. */
    public View secondaryFab;
    public final Keyboard keyboard = new Keyboard();
    private EditText searchBox;
    /**
     * Blocking changes only how rows look, so the list is redrawn without a reload.
     */
    private final BlockListManager.Listener blockListListener = () -> contactsAdapter.notifyDataSetChanged();
    /**
     * A contact change reloads everything and passes the current picks as raw jids, so they stay
     * picked in the rebuilt list.
     */
    private final ContactChangeNotifier.Listener contactListener = jid -> loadContacts(EmptyChecker.toRawStrings(getSelectedJids()));

    /**
     * String resource for the screen title; 0 leaves the title unchanged.
     */
    public int getTitleRes() {
        return 0;
    }

    /** @return the plurals shown when the picks reach the limit; 0 for none. */
    public int getLimitReachedRes() {
        return 0;
    }

    /** @return how many contacts may be picked. */
    public int getRemainingCount() {
        // By default the limit equals getMaxRecipients, which is Integer.MAX_VALUE; subclasses can
        // lower either one.
        return getMaxRecipients();
    }

    public int getMaxRecipients() {
        return Integer.MAX_VALUE;
    }

    public int getMinRecipients() {
        // The done button refuses fewer picks than this and shows a plural toast instead.
        return 1;
    }

    /**
     * Hint resource for the search box; 0 keeps the layout's hint.
     */
    public int getHintRes() {
        return R.string.search_name_or_number;
    }

    /**
     * Start icon for the done button; null shows none.
     */
    public Drawable getFabIcon() {
        return null;
    }

    /**
     * Text resource for the done button; 0 keeps the layout's text.
     */
    public int getDoneRes() {
        return 0;
    }

    /** @return the note above the list; null for none. */
    public String getRecipientsNote() {
        return null;
    }

    /**
     * Called after every pick or unpick with the new number of picks.
     */
    public void onCountChanged(int count) {
    }

    /** The done button, with at least the minimum picked. */
    public void returnSelectedContacts() {
    }

    /** A tap on a blocked contact. */
    public void showUnblockDialog(ContactJid contact) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multi_contact_selector);
        if (getTitleRes() != 0) {
            setTitle(strings.getString(getTitleRes()));
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The avatar session has to exist before either adapter binds a row.
        avatarSession = AvatarLoader.getInstance().createLoader(this);
        // Read once, so a change to the system animation setting while the screen is open is not
        // picked up.
        animationsDisabled = !ValueAnimator.areAnimatorsEnabled();
        selectedListHeight = getResources().getDimensionPixelSize(R.dimen.selected_list_height);
        fabMargin = getResources().getDimensionPixelSize(R.dimen.selected_list_fab_margin);
        searchBox = findViewById(R.id.search_src_text);
        if (getHintRes() != 0) {
            searchBox.setHint(strings.getString(getHintRes()));
        }
        searchBox.addTextChangedListener(new SearchWatcher());
        String note = getRecipientsNote();
        if (note != null) {
            TextView noteView = findViewById(R.id.recipients_note);
            noteView.setText(note);
            noteView.setVisibility(View.VISIBLE);
        }
        emptyHeader = findViewById(R.id.empty_header);
        selectedListContainer = findViewById(R.id.selected_list_container);
        selectedList = findViewById(R.id.selected_list);
        selectedList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The strip is horizontal: new chips go on the end, and toggleSelection scrolls the newest
        // into view.
        selectedList.setAdapter(selectedListAdapter = new ChipAdapter());
        listView = findViewById(R.id.list);
        listView.setAdapter(contactsAdapter = new ContactsAdapter());
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Positions index shownContacts, not allContacts, because the list shows only the
            // filtered subset.
            ContactJid contact = shownContacts.get(position);
            // A blocked contact cannot be picked; the tap offers to unblock it instead.
            if (blockList.isBlocked(contact.getJidAs(UserJid.class))) {
                showUnblockDialog(contact);
            } else {
                toggleSelection(contact);
            }
        });
        Button fab = findViewById(R.id.primary_fab);
        primaryFab = fab;
        fab.setCompoundDrawablesRelativeWithIntrinsicBounds(getFabIcon(), null, null, null);
        if (getDoneRes() != 0) {
            fab.setText(strings.getString(getDoneRes()));
        }
        fab.setOnClickListener(view -> {
            int min = getMinRecipients();
            // E.g. with a minimum of 1 and nothing picked, the toast asks for at least 1 and the
            // screen does not finish.
            if (pickedContacts.size() < min) {
                Toast.makeText(this, strings.getQuantityString(R.plurals.select_at_least, min, min), Toast.LENGTH_SHORT).show();
            } else {
                returnSelectedContacts();
            }
        });
        // Paired with the removals in onDestroy, so these shared notifiers drop the screen's
        // listeners when it closes.
        blockList.addListener(blockListListener);
        ContactChangeNotifier.instance.addListener(contactListener);
        // A fresh start has no picks; after recreation the saved raw jids are picked again.
        loadContacts(savedInstanceState == null ? null : savedInstanceState.getStringArrayList("picked"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Coming back from the permission request: list the contacts now that they may be read.
        if (!contactsListed && PermissionsHelper.getInstance().hasContactsPermission()) {
            loadContacts(EmptyChecker.toRawStrings(getSelectedJids()));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Picks are saved as raw jid strings because a reload matches contacts by jid rather than
        // keeping the objects.
        outState.putStringArrayList("picked", EmptyChecker.toRawStrings(getSelectedJids()));
    }

    @Override
    protected void onDestroy() {
        blockList.removeListener(blockListListener);
        ContactChangeNotifier.instance.removeListener(contactListener);
        avatarSession.stop();
        super.onDestroy();
    }

    /** Lists the contacts, the ones of the given raw jids picked in that order. */
    private void loadContacts(List<String> picked) {
        // Both lists are cleared first, so a load with null picks leaves nothing picked.
        allContacts.clear();
        pickedContacts.clear();
        // Without the permission the list stays empty, and onStart loads again once the permission
        // is granted.
        contactsListed = PermissionsHelper.getInstance().hasContactsPermission();
        if (contactsListed) {
            UserJid self = ContactManager.getInstance().selfJid;
            for (ContactJid contact : ContactStore.getInstance().getAllContacts()) {
                UserJid jid = contact.getJidAs(UserJid.class);
                if (contact.isRegistered && jid != null && !jid.equals(self)) {
                    // Every listed contact's flag is set again from the saved jids, so no flag
                    // from an earlier load carries over.
                    contact.selected = picked != null && picked.contains(jid.getRawJid());
                    allContacts.add(contact);
                }
            }
            // Collator orders names by the device locale's rules rather than by raw character
            // codes.
            Collator collator = Collator.getInstance();
            allContacts.sort((a, b) -> collator.compare(contactNames.getDisplayName(a), contactNames.getDisplayName(b)));
        }
        // Walking the saved jids in their order, not the sorted contacts, keeps the picks in pick
        // order; a saved jid with no listed contact, e.g. when the permission is missing, is
        // dropped.
        for (String raw : picked == null ? new ArrayList<String>() : picked) {
            for (ContactJid contact : allContacts) {
                if (raw.equals(contact.getJid().getRawJid())) {
                    pickedContacts.add(contact);
                    break;
                }
            }
        }
        selectedListAdapter.notifyDataSetChanged();
        boolean picks = !pickedContacts.isEmpty();
        // The strip is set directly, with no animation, to match whether any picks came back.
        emptyHeader.setVisibility(picks ? View.GONE : View.VISIBLE);
        selectedListContainer.setVisibility(picks ? View.VISIBLE : View.INVISIBLE);
        setSelectedListHeight(picks ? selectedListHeight : 0);
        filter();
    }

    /**
     * A contact is shown only when every term matches; e.g. 'ann 555' needs 'ann' in the name and,
     * since 'ann' has no digits, '555' in either the name or the jid's user part; no terms shows
     * everyone.
     */
    private void filter() {
        shownContacts.clear();
        for (ContactJid contact : allContacts) {
            String name = contactNames.getDisplayName(contact).toLowerCase(Locale.getDefault());
            boolean matches = true;
            for (String term : searchTerms) {
                // Digits are taken out of the term, so a term such as '+1-555' also matches a jid
                // user part containing '1555'.
                String digits = term.replaceAll("[^0-9]", "");
                matches &= name.contains(term) || (!digits.isEmpty() && contact.getJid().user.contains(digits));
            }
            if (matches) {
                shownContacts.add(contact);
            }
        }
        contactsAdapter.notifyDataSetChanged();
    }

    public boolean showStatus() {
        return true;
    }

    public void bindRow(RowHolder row, ContactJid contact) {
        avatarSession.bind(contact, row.photo, true);
        row.name.bind(contact, searchTerms);
        boolean blocked = blockList.isBlocked(contact.getJidAs(UserJid.class));
        // A blocked row shows the unblock hint in place of the status; otherwise the status shows
        // only when showStatus() allows it and the contact has one.
        String status = blocked ? strings.getString(R.string.tap_unblock) : showStatus() ? contact.status : null;
        row.status.setVisibility(status == null ? View.GONE : View.VISIBLE);
        row.status.setEmojiText(status == null ? "" : status);
        row.name.nameView.setTextColor(ContextCompat.getColor(this, blocked ? R.color.list_item_disabled : R.color.list_item_title));
        // A blocked contact is never shown checked, even with its selected flag set.
        row.checkView.setChecked(contact.selected && !blocked, false);
        row.checkView.setTag(contact);
        // At the limit, rows not yet picked are dimmed to 38% opacity, since they cannot be added.
        row.root.setAlpha(!contact.selected && pickedContacts.size() >= getRemainingCount() ? 0.38f : 1f);
    }

    /** Picks or unpicks the contact in every row that shows it; picking beyond the limit is refused. */
    public void toggleSelection(ContactJid contact) {
        // E.g. with a limit of 3 and 3 picks, picking another contact is refused, but tapping a
        // picked one still unpicks it.
        if (!contact.selected && pickedContacts.size() >= getRemainingCount()) {
            onSelectionLimitReached(contact);
            return;
        }
        contact.selected = !contact.selected;
        // Every entry with the same jid takes the new flag, so all rows that show that contact
        // agree.
        for (ContactJid other : allContacts) {
            if (EmptyChecker.areEqual(other.getJid(), contact.getJid())) {
                other.selected = contact.selected;
            }
        }
        if (contact.selected) {
            pickedContacts.add(contact);
            selectedListAdapter.notifyItemInserted(pickedContacts.size() - 1);
            selectedList.smoothScrollToPosition(pickedContacts.size() - 1);
            // Clearing the search after a pick fires the search watcher, which shows the full list
            // again for the next pick.
            searchBox.setText("");
        } else {
            // Removes the first pick with the same jid and tells the strip which chip index went.
            for (int i = 0; i < pickedContacts.size(); i++) {
                if (EmptyChecker.areEqual(pickedContacts.get(i).getJid(), contact.getJid())) {
                    pickedContacts.remove(i);
                    selectedListAdapter.notifyItemRemoved(i);
                    break;
                }
            }
        }
        // A strip that is visible but still being hidden counts as hidden, so a pick made during
        // the hide animation shows the strip again.
        boolean shown = selectedListContainer.getVisibility() == View.VISIBLE && (hideAnimator == null || !hideAnimator.isRunning());
        if (!pickedContacts.isEmpty() && !shown) {
            showSelectedList();
        } else if (pickedContacts.isEmpty() && shown) {
            hideSelectedList();
        }
        onCountChanged(pickedContacts.size());
        // The whole list is redrawn because reaching or leaving the limit changes the dimming of
        // every unpicked row.
        contactsAdapter.notifyDataSetChanged();
    }

    public void onSelectionLimitReached(ContactJid contact) {
        int limit = getRemainingCount();
        if (getLimitReachedRes() != 0) {
            Toast.makeText(this, strings.getQuantityString(getLimitReachedRes(), limit, limit), Toast.LENGTH_SHORT).show();
        }
    }

    /** Shows the strip of picks, growing it to its height. */
    public void showSelectedList() {
        // A running hide is cancelled with its listeners removed first; otherwise cancel would
        // fire its end handler and hide the strip being shown.
        if (hideAnimator != null) {
            hideAnimator.removeAllListeners();
            hideAnimator.cancel();
        }
        emptyHeader.setVisibility(View.GONE);
        selectedListContainer.setVisibility(View.VISIBLE);
        primaryFab.setTranslationX(0);
        if (animationsDisabled) {
            setSelectedListHeight(selectedListHeight);
            return;
        }
        // Height grows from 0 to full over 240 ms, each frame setting the container's height.
        showAnimator = ValueAnimator.ofInt(0, selectedListHeight);
        showAnimator.addUpdateListener(new HeightUpdateListener());
        showAnimator.setDuration(240L);
        showAnimator.start();
    }

    private void hideSelectedList() {
        if (animationsDisabled) {
            selectedListContainer.setVisibility(View.INVISIBLE);
            onSelectedListHidden();
            setSelectedListHeight(0);
            return;
        }
        // A running show is ended, which jumps it to full height, so the hide starts from the full
        // strip.
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.end();
        }
        hideAnimator = ValueAnimator.ofInt(selectedListHeight, 0);
        hideAnimator.addUpdateListener(new HeightUpdateListener());
        hideAnimator.addListener(new HideSelectedListListener());
        hideAnimator.setDuration(240L);
        hideAnimator.start();
    }

    public void setSelectedListHeight(int height) {
        // The params are set back on the view, which is what makes the new height lay out.
        ViewGroup.LayoutParams params = selectedListContainer.getLayoutParams();
        params.height = height;
        selectedListContainer.setLayoutParams(params);
    }

    public boolean hasFabs() {
        // No code in this class assigns secondaryFab, so this returns false unless a subclass sets
        // it.
        return primaryFab != null && secondaryFab != null;
    }

    /** The strip is gone: the header shows again and the action button is back in place. */
    public void onSelectedListHidden() {
        emptyHeader.setVisibility(View.VISIBLE);
        primaryFab.setTranslationX(0);
    }

    public View getFocusTarget() {
        return searchBox;
    }

    /** @return the picked users, in the order they were picked. */
    public List<UserJid> getSelectedJids() {
        // Each pick is read as a user jid, and every call builds a new list.
        List<UserJid> jids = new ArrayList<>();
        for (ContactJid contact : pickedContacts) {
            jids.add(contact.getJidAs(UserJid.class));
        }
        return jids;
    }

    /** The views of a contact's row. */
    public class RowHolder {
        public final View root;
        public final ImageView photo;
        public final ContactName name;
        public final TextEmojiLabel status;
        public final SelectionCheckView checkView;

        RowHolder(View root) {
            this.root = root;
            photo = root.findViewById(R.id.photo);
            name = new ContactName(root.findViewById(R.id.name));
            status = root.findViewById(R.id.status);
            checkView = root.findViewById(R.id.check);
        }
    }

    /** A row's name: the contact's display name, the search terms in bold. */
    public class ContactName {
        public final TextView nameView;

        ContactName(TextView nameView) {
            this.nameView = nameView;
        }

        public void bind(ContactJid contact, List<String> terms) {
            String name = contactNames.getDisplayName(contact);
            SpannableString text = new SpannableString(name);
            String lower = name.toLowerCase(Locale.getDefault());
            for (String term : terms) {
                // Only the first occurrence of each term is bolded; the index comes from the
                // lower-cased name, and the bound check keeps the span inside the name when
                // lower-casing changes its length.
                int at = lower.indexOf(term);
                if (at >= 0 && at + term.length() <= name.length()) {
                    text.setSpan(new StyleSpan(Typeface.BOLD), at, at + term.length(), 0);
                }
            }
            nameView.setText(text);
        }
    }

    public class Keyboard {
        /**
         * Hides the soft keyboard for the window that holds the given view.
         */
        public void hideSoftInput(View view) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            // The animated value is this frame's height in pixels.
            setSelectedListHeight((Integer) animator.getAnimatedValue());
        }
    }

    public class HideSelectedListListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animator) {
            // At height 0 the strip is made invisible, then the header and the done button return.
            selectedListContainer.setVisibility(View.INVISIBLE);
            onSelectedListHidden();
        }
    }

    private class SearchWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The query is trimmed and split on runs of whitespace, so '  Ann  Lee ' gives ['ann',
            // 'lee']; an empty box gives no terms.
            String query = s.toString().trim().toLowerCase(Locale.getDefault());
            searchTerms = query.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(query.split("\\s+")));
            filter();
        }
    }

    private class ContactsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shownContacts.size();
        }

        @Override
        public Object getItem(int position) {
            return shownContacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever the filter changes.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // Each row is inflated once and reused; the holder kept in its tag saves repeated
                // view lookups.
                view = RowInflater.inflate(strings, getLayoutInflater(), R.layout.multi_contact_row, parent, false);
                view.setTag(new RowHolder(view));
            }
            bindRow((RowHolder) view.getTag(), shownContacts.get(position));
            return view;
        }
    }

    /** The strip's chips: photo and name; a tap unpicks. */
    private class ChipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.selected_contact_chip, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ContactJid contact = pickedContacts.get(position);
            avatarSession.bind(contact, holder.itemView.findViewById(R.id.chip_photo), true);
            ((TextView) holder.itemView.findViewById(R.id.chip_name)).setText(contactNames.getDisplayName(contact));
            // A chip tap unpicks through the same path as a list tap, which also removes the chip
            // and may hide the strip.
            holder.itemView.setOnClickListener(view -> toggleSelection(contact));
        }

        @Override
        public int getItemCount() {
            return pickedContacts.size();
        }
    }
}
