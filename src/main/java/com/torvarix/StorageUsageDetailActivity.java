/*
 * Shows how much storage one chat uses, split into nine category rows, and lets the user pick
 * categories to delete. onCreate reads a ChatMemoryModel and a chat JID from the intent, builds
 * one StorageRow per category into the rows map and binds them; bindMemoryModel later rebinds
 * every row and the toolbar total from a newer model. Selection mode swaps the manage bar for the
 * clear bar and animates checkboxes in place of the row icons, and every checkbox change
 * recomputes the delete button from the checked rows. LoadUsageTask recomputes usage off the main
 * thread, then either finishes the activity or rebinds it. A StorageUsageManager listener is added
 * in onCreate and removed in onDestroy.
 */
package com.torvarix;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import androidx.core.widget.ImageViewCompat;

import app.core.util.TaskExecutor;
import app.core.util.AsyncExecutor;
import app.core.util.Checks;
import app.core.StorageUsageUpdateListener;
import app.core.DeleteConfirmListener;
import app.core.CheckBoxShowListener;
import app.core.IconHideListener;
import app.core.IconShowListener;
import app.core.CheckBoxHideListener;
import app.core.FreeUpSpaceClickListener;
import app.core.BackClickListener;
import app.core.ClearCancelClickListener;
import app.core.ManageLayoutClickListener;
import app.core.ClearClickListener;
import app.core.ui.common.UiUtils;
import app.core.BaseActivity;
import app.core.names.photos.AvatarLoader;
import app.core.contacts.ContactNameProvider;
import app.core.RowInflater;
import app.core.data.ChatMemoryModel;
import app.core.contacts.ContactStore;
import app.core.data.StorageUsageManager;
import app.core.data.MessageStore;
import app.core.contacts.ContactJid;
import app.core.connection.ConnectionManager;
import app.core.jid.ChatJid;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Nearly every method here relies on onCreate having run, since the view, colour and model fields
 * are null or zero until then.
 */
public class StorageUsageDetailActivity
extends BaseActivity {
    public final TaskExecutor sessionManager = AsyncExecutor.getInstance();
    public final ConnectionManager connectionManager = ConnectionManager.getInstance();
    public final AvatarLoader avatarLoaderFactory = AvatarLoader.getInstance();
    public final ContactStore contactStore = ContactStore.getInstance();
    public final ContactNameProvider contactNameFormatter = ContactNameProvider.getInstance();
    public final MessageStore messageStore = MessageStore.getInstance();
    public final StorageUsageManager storageUsageManager = StorageUsageManager.getInstance();
    /**
     * Keyed by the row type 0 to 8, the same value each StorageRow keeps in its type field; loops
     * over the map only sum values or apply per-row changes, so iteration order does not matter.
     */
    public final Map<Integer, StorageRow> rows = new HashMap<Integer, StorageRow>();
    public int titleTextColor;
    public int subtitleTextColor;
    public int iconColor;
    public int countTextColor;
    public int sizeTextColor;
    /**
     * onCreate gives this the same value as sizeTextColor, so CheckedColorListener applies one
     * colour whether a row is checked or not.
     */
    public int checkedSizeTextColor;
    public int disabledTextColor;
    public int clearButtonTextColor;
    public int dimmedTextColor;
    public ViewGroup toolbarLayout;
    public ChatMemoryModel memoryModel;
    public ChatJid contactJid;
    public AvatarLoader.Loader avatarLoader;
    public ContactJid chat;
    public View manageLayout;
    public TextView manageText;
    public View clearLayout;
    public TextView clearCancelText;
    public TextView clearText;
    public ProgressBar progressBar;
    public StorageUsageManager.Listener storageListener;
    /**
     * Read by exitSelectionMode together with the message store's pending deletion to decide
     * whether the busy state comes back after leaving selection mode.
     */
    public boolean hasPendingDelete;
    public boolean isDeleting;
    public boolean wasLoaded;

    public StorageUsageDetailActivity() {
        // Created once here so that onCreate adds and onDestroy removes the very same instance
        // from the manager's listener list.
        this.storageListener = new StorageUsageUpdateListener(this);
        this.hasPendingDelete = false;
        this.isDeleting = false;
        this.wasLoaded = false;
    }

    public final void updateDeleteButton() {
        // The count is of items, not rows, so it is the number the plural label is chosen by; with
        // nothing checked the button is disabled and drawn in the plain size colour instead of the
        // red button colour.
        int selectedCount = this.getSelectedItemCount();
        if (selectedCount == 0) {
            this.clearText.setEnabled(false);
            this.clearText.setTextColor(this.sizeTextColor);
        } else {
            this.clearText.setEnabled(true);
            this.clearText.setTextColor(this.clearButtonTextColor);
        }
        this.clearText.setText(this.strings.getQuantityString(R.plurals.storage_usage_detail_delete_items, selectedCount, new Object[]{this.getSelectedSizeText()}));
    }

    public final int getSelectedItemCount() {
        int count = 0;
        for (StorageRow storageRow : this.rows.values()) {
            // Sums the item counts of checked rows, e.g. images checked with 12, videos checked
            // with 3 and audio unchecked gives 15.
            count += storageRow.checkBox.isChecked() ? storageRow.count : 0;
        }
        return count;
    }

    public final String getSelectedSizeText() {
        long totalBytes = 0L;
        for (StorageRow storageRow : this.rows.values()) {
            // Unchecked rows and rows whose size is -1 (text, contacts and locations never get a
            // size) both add 0, e.g. checked images of 2,000,000 bytes plus a checked text row
            // still total 2,000,000 bytes.
            long rowBytes = storageRow.checkBox.isChecked() ? storageRow.sizeBytes : -1L;
            if (rowBytes == -1L) {
                rowBytes = 0L;
            }
            totalBytes += rowBytes;
        }
        return UiUtils.formatFileSize(this.strings, totalBytes);
    }

    public final void exitSelectionMode() {
        // Selection mode is marked only by which of the two bars is visible; onBackPressed tests
        // the clear bar's visibility for this.
        this.manageLayout.setVisibility(View.VISIBLE);
        this.clearLayout.setVisibility(View.GONE);
        Iterator<StorageRow> iterator = this.rows.values().iterator();
        while (iterator.hasNext()) {
            iterator.next().animateSelection(false);
        }
        Checks.checkNotNull(this.contactJid);
        // After leaving selection mode the busy look is restored if the store still holds a
        // deletion for this chat or the local flag is set; 0 is View.VISIBLE, which shows the
        // spinner and the deleting label.
        if (this.messageStore.getPendingDeletion(this.messageStore.chats.getChat(this.contactJid)) != null || this.hasPendingDelete) {
            this.setDeleteState(0, false, androidx.core.content.ContextCompat.getColor(this, R.color.disabled_text_color_lighter));
        }
    }

    public final void showDeleteConfirmation() {
        DeleteConfirmListener confirmListener = new DeleteConfirmListener(this);
        // The selected count is read three times, but nothing changes the checkboxes in between,
        // so title and message agree; the message gets the size text and then the count as its
        // format arguments.
        String title = this.strings.getPlural(R.plurals.storage_usage_detail_delete_items_confirmation_title, this.getSelectedItemCount());
        String message = this.strings.getQuantityString(R.plurals.storage_usage_detail_delete_items_confirmation, this.getSelectedItemCount(), new Object[]{this.getSelectedSizeText(), Integer.valueOf(this.getSelectedItemCount())});
        UiUtils.createConfirmationDialog(this, this.strings, title, message, confirmListener, true, false).show();
    }

    public final void enterSelectionMode() {
        boolean hasItems;
        for (StorageRow storageRow : this.rows.values()) {
            // Only rows with at least one item can be chosen: they start checked and clickable,
            // while empty rows are unchecked, disabled, lose their size text and get dimmed count
            // and subtitle-coloured title.
            hasItems = storageRow.count > 0;
            storageRow.rowView.setEnabled(hasItems);
            if (hasItems) {
                storageRow.sizeText.setVisibility(View.VISIBLE);
            } else {
                storageRow.sizeText.setVisibility(View.GONE);
                storageRow.countText.setTextColor(this.dimmedTextColor);
                storageRow.titleText.setTextColor(this.subtitleTextColor);
            }
            int checkBoxColors = hasItems ? R.color.selector_settings_checkbox : R.color.selector_settings_checkbox_disabled;
            androidx.core.widget.CompoundButtonCompat.setButtonTintList(storageRow.checkBox, androidx.core.content.ContextCompat.getColorStateList(this, checkBoxColors));
            // CompoundButton only notifies its listener when the state actually changes, so a row
            // that was already checked does not trigger updateDeleteButton here.
            storageRow.checkBox.setChecked(hasItems);
            storageRow.checkBox.setEnabled(hasItems);
            storageRow.checkBox.setClickable(hasItems);
            storageRow.animateSelection(true);
        }
        // Needed because the per-checkbox listener may not have fired at all, for instance when
        // every row keeps its previous checked state.
        this.updateDeleteButton();
        this.manageLayout.setVisibility(View.GONE);
        this.clearLayout.setVisibility(View.VISIBLE);
    }

    public final void updateTotalSize() {
        // Requires both toolbarLayout and memoryModel to be set, which is why onCreate calls this
        // only after inflating the toolbar.
        String string = UiUtils.formatFileSize(this.strings, this.memoryModel.overallSize);
        ((TextView)this.toolbarLayout.findViewById(R.id.storage_usage_detail_all_size)).setText(string);
    }

    /**
     * progressVisibility is a View visibility constant; 0 (View.VISIBLE) also picks the deleting
     * label, and any other value shows the free-up-space label.
     */
    public final void setDeleteState(int progressVisibility, boolean enabled, int textColor) {
        this.progressBar.setVisibility(progressVisibility);
        this.manageLayout.setEnabled(enabled);
        this.manageText.setTextColor(textColor);
        this.manageText.setText(this.strings.getString(progressVisibility == 0 ? R.string.storage_usage_detail_deleting_items : R.string.storage_usage_detail_free_up_space));
    }

    public final void bindMemoryModel(ChatMemoryModel memoryModel) {
        // Replaces the shown model and rebinds every row, so counts, sizes and hidden size texts
        // all follow the new model.
        this.memoryModel = memoryModel;
        for (StorageRow storageRow : this.rows.values()) {
            storageRow.bindRow(memoryModel);
        }
        this.updateTotalSize();
    }

    @Override
    public void onBackPressed() {
        // While the clear bar is shown, Back only leaves selection mode and keeps the activity
        // open.
        if (this.clearLayout.getVisibility() == View.VISIBLE) {
            this.exitSelectionMode();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setTitle(this.strings.getString(R.string.storage_usage));
        this.setupWindow();
        this.setContentView(R.layout.activity_storage_usage_detail);
        this.avatarLoader = this.avatarLoaderFactory.createLoader(this);
        this.getResources();
        // Both extras must be present; the model key is the same one LoadUsageTask writes its
        // updated model under in the result intent.
        this.memoryModel = (ChatMemoryModel)this.getIntent().getSerializableExtra("STORAGE_USAGE_CHAT_MEMORY_MODEL");
        this.contactJid = ChatJid.fromString(this.getIntent().getStringExtra("STORAGE_USAGE_CONTACT_JID"));
        this.chat = this.contactStore.getContact(this.contactJid);
        if (this.chat == null) this.chat = new ContactJid(this.contactJid); // not in the address book: shown by its number
        androidx.appcompat.app.ActionBar actionBar = this.getSupportActionBar();
        Checks.checkNotNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        View toolbar = this.findViewById(R.id.toolbar);
        Checks.checkNotNull(toolbar);
        ((Toolbar)toolbar).setContentInsetsAbsolute(0, 0);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // The custom toolbar replaces the action bar's own title and up button, which are switched
        // off just above.
        this.toolbarLayout = (ViewGroup)RowInflater.inflate(this.strings, layoutInflater, R.layout.storage_usage_detail_toolbar, null, false);
        this.toolbarLayout.findViewById(R.id.back).setOnClickListener(new BackClickListener(this));
        ImageView imageView = (ImageView)this.toolbarLayout.findViewById(R.id.storage_usage_back_button);
        // Right-to-left layouts get the mirrored back arrow.
        if (!this.strings.isRtl()) {
            imageView.setImageResource(R.drawable.ic_back);
        } else {
            imageView.setImageResource(R.drawable.ic_back_rtl);
        }
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(this.toolbarLayout);
        this.updateTotalSize();
        TextEmojiLabel nameLabel = (TextEmojiLabel)this.toolbarLayout.findViewById(R.id.storage_usage_detail_name);
        ContactNameProvider nameFormatter = this.contactNameFormatter;
        ContactJid contact = this.chat;
        Checks.checkNotNull(contact);
        nameLabel.setEmojiText(nameFormatter.getDisplayName(contact));
        this.avatarLoader.bind(this.chat, (ImageView)this.toolbarLayout.findViewById(R.id.storage_usage_contact_photo), true);
        // the keys double as the row type handled in StorageRow.bindRow
        this.rows.put(0, new StorageRow(R.id.gif_row, this.memoryModel, 0));
        // Each StorageRow constructor looks up its views and binds at once, so these calls need
        // the content view set above; iconColor is still 0 at this point, and the rows are bound
        // again at the end of onCreate once the colours are read.
        this.rows.put(1, new StorageRow(R.id.text_row, this.memoryModel, 1));
        this.rows.put(2, new StorageRow(R.id.audio_row, this.memoryModel, 2));
        this.rows.put(3, new StorageRow(R.id.image_row, this.memoryModel, 3));
        this.rows.put(4, new StorageRow(R.id.video_row, this.memoryModel, 4));
        this.rows.put(5, new StorageRow(R.id.contacts_row, this.memoryModel, 5));
        this.rows.put(6, new StorageRow(R.id.documents_row, this.memoryModel, 6));
        this.rows.put(7, new StorageRow(R.id.locations_row, this.memoryModel, 7));
        this.rows.put(8, new StorageRow(R.id.sticker_row, this.memoryModel, 8));
        this.manageLayout = this.findViewById(R.id.storage_usage_detail_manage);
        this.manageText = (TextView)this.findViewById(R.id.storage_usage_detail_manage_text);
        this.clearLayout = this.findViewById(R.id.clear_layout);
        this.clearCancelText = (TextView)this.findViewById(R.id.storage_usage_detail_clear_cancel);
        this.clearText = (TextView)this.findViewById(R.id.storage_usage_detail_clear);
        this.progressBar = (ProgressBar)this.findViewById(R.id.storage_usage_detail_progress_bar);
        this.manageLayout.setOnClickListener(new ManageLayoutClickListener(this));
        this.clearText.setOnClickListener(new ClearClickListener(this));
        this.clearCancelText.setOnClickListener(new ClearCancelClickListener(this));
        Checks.checkNotNull(this.contactJid);
        // Opening the screen while the store still holds a deletion for this chat shows the
        // spinner and disables the manage bar straight away.
        if (this.messageStore.getPendingDeletion(this.messageStore.chats.getChat(this.contactJid)) != null) {
            this.setDeleteState(0, false, androidx.core.content.ContextCompat.getColor(this, R.color.disabled_text_color_lighter));
        }
        View gifRow = this.findViewById(R.id.gif_row);
        // The row text colours are taken from the GIF row before anything recolours it, so they
        // are the layout defaults that enterSelectionMode later departs from.
        this.checkedSizeTextColor = this.sizeTextColor = ((TextView)gifRow.findViewById(R.id.storage_usage_detail_size)).getCurrentTextColor();
        this.disabledTextColor = androidx.core.content.ContextCompat.getColor(this, R.color.settings_disabled_text);
        this.clearButtonTextColor = androidx.core.content.ContextCompat.getColor(this, R.color.red_button_text);
        this.iconColor = UiUtils.resolveColor(this, R.attr.settingsIconColor, R.color.settings_icon);
        this.titleTextColor = ((TextView)gifRow.findViewById(R.id.storage_usage_detail_title)).getCurrentTextColor();
        this.subtitleTextColor = androidx.core.content.ContextCompat.getColor(this, R.color.settings_item_subtitle_text);
        this.countTextColor = ((TextView)gifRow.findViewById(R.id.storage_usage_detail_count)).getCurrentTextColor();
        this.dimmedTextColor = this.disabledTextColor;
        // Rebinding here reapplies the icon tint now that iconColor holds its resolved value.
        this.bindMemoryModel(this.memoryModel);
        // A View keeps one click listener, so for the manage bar this listener takes the place of
        // the one set earlier on the same view.
        this.findViewById(R.id.storage_usage_detail_manage).setOnClickListener(new FreeUpSpaceClickListener(this));
        StorageUsageManager manager = this.storageUsageManager;
        StorageUsageManager.Listener listener = this.storageListener;
        // Registered last, once every view and colour is ready; onDestroy removes the same
        // listener.
        manager.listeners.add(listener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StorageUsageManager manager = this.storageUsageManager;
        StorageUsageManager.Listener listener = this.storageListener;
        manager.listeners.remove(listener);
        // Stops the avatar loader created in onCreate after the manager listener has been removed.
        this.avatarLoader.stop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * One category row: its views are found once at construction, while count, size, icon and
     * title are refreshed by bindRow from each model.
     */
    public class StorageRow {
        public int count;
        public long sizeBytes;
        public int iconRes;
        public int titleRes;
        public final View rowView;
        public final int type;
        public final TextView titleText;
        public final TextView countText;
        public final TextView sizeText;
        public final ImageView iconView;
        public final AppCompatCheckBox checkBox;

        public StorageRow(int rowId, ChatMemoryModel memoryModel, int type) {
            // -1 marks a value not set by bindRow; for sizeBytes it stays -1 for row types that
            // have no size and hides the size text.
            this.count = -1;
            this.sizeBytes = -1L;
            this.iconRes = -1;
            this.titleRes = -1;
            this.rowView = StorageUsageDetailActivity.this.findViewById(rowId);
            this.type = type;
            this.titleText = (TextView)this.rowView.findViewById(R.id.storage_usage_detail_title);
            this.countText = (TextView)this.rowView.findViewById(R.id.storage_usage_detail_count);
            this.sizeText = (TextView)this.rowView.findViewById(R.id.storage_usage_detail_size);
            this.iconView = (ImageView)this.rowView.findViewById(R.id.storage_usage_detail_icon);
            this.checkBox = (AppCompatCheckBox)this.rowView.findViewById(R.id.storage_usage_detail_selector);
            // Every check change, from the row or from code, recolours this row's size text and
            // recomputes the delete button.
            this.checkBox.setOnCheckedChangeListener(new CheckedColorListener(this.sizeText));
            this.bindRow(memoryModel);
        }

        public void bindRow(ChatMemoryModel memoryModel) {
            // Types 1, 5 and 7 set no size, so their sizeBytes keeps the -1 given in the
            // constructor across every rebind.
            switch (this.type) {
                case 0: {
                    this.count = memoryModel.numberOfGifs;
                    this.sizeBytes = memoryModel.mediaGifBytes;
                    this.iconRes = R.drawable.ic_gif_storage_usage;
                    this.titleRes = R.string.storage_usage_detail_gifs;
                    break;
                }
                case 1: {
                    this.count = memoryModel.numberOfTexts;
                    this.iconRes = R.drawable.ic_text_storage_usage;
                    this.titleRes = R.string.storage_usage_detail_text_messages;
                    break;
                }
                case 2: {
                    this.count = memoryModel.numberOfAudios;
                    this.sizeBytes = memoryModel.mediaAudioBytes;
                    this.iconRes = R.drawable.ic_audio_storage_usage;
                    this.titleRes = R.string.storage_usage_detail_audio;
                    break;
                }
                case 3: {
                    this.count = memoryModel.numberOfImages;
                    this.sizeBytes = memoryModel.mediaImageBytes;
                    this.iconRes = R.drawable.ic_photos_storage_usage;
                    this.titleRes = R.string.storage_usage_detail_images;
                    break;
                }
                case 4: {
                    this.count = memoryModel.numberOfVideos;
                    this.sizeBytes = memoryModel.mediaVideoBytes;
                    this.iconRes = R.drawable.ic_video_storage_usage;
                    this.titleRes = R.string.storage_usage_detail_video;
                    break;
                }
                case 5: {
                    this.count = memoryModel.numberOfContacts;
                    this.iconRes = R.drawable.ic_contacts_storage_usage;
                    this.titleRes = R.string.storage_usage_detail_contacts;
                    break;
                }
                case 6: {
                    this.count = memoryModel.numberOfDocuments;
                    this.sizeBytes = memoryModel.mediaDocumentBytes;
                    this.iconRes = R.drawable.ic_document_storage_usage;
                    this.titleRes = R.string.storage_usage_detail_documents;
                    break;
                }
                case 7: {
                    this.count = memoryModel.numberOfLocations;
                    this.iconRes = R.drawable.ic_location_storage_usage;
                    this.titleRes = R.string.storage_usage_detail_locations;
                    break;
                }
                case 8: {
                    this.count = memoryModel.numberOfStickers;
                    this.sizeBytes = memoryModel.mediaStickerBytes;
                    this.iconRes = R.drawable.ic_sticker_storage_usage;
                    this.titleRes = R.string.storage_usage_detail_stickers;
                    break;
                }
            }
            this.iconView.setImageResource(this.iconRes);
            ImageViewCompat.setImageTintMode(this.iconView, PorterDuff.Mode.SRC_IN);
            ImageViewCompat.setImageTintList(this.iconView, ColorStateList.valueOf(StorageUsageDetailActivity.this.iconColor));
            this.titleText.setText(StorageUsageDetailActivity.this.strings.getString(this.titleRes));
            // The count is formatted with the app's number format, so digit grouping follows the
            // chosen language.
            this.countText.setText(StorageUsageDetailActivity.this.strings.getNumberFormat().format(this.count));
            // -1 means this row type has no media size
            if (this.sizeBytes != -1L) {
                this.sizeText.setText(UiUtils.formatFileSize(StorageUsageDetailActivity.this.strings, this.sizeBytes));
            } else {
                this.sizeText.setText(null);
                this.sizeText.setVisibility(View.GONE);
            }
            // Tapping anywhere on the row toggles its checkbox; each bind installs a new listener
            // in place of the previous one.
            this.rowView.setOnClickListener(new CheckBoxToggleListener(this.checkBox));
        }

        public void animateSelection(boolean selecting) {
            if (selecting) {
                // Selecting shrinks and fades the icon over 150 ms; the checkbox animation, with
                // its 75 ms delay, is built here and handed to the icon's end listener.
                ViewPropertyAnimator viewPropertyAnimator = this.checkBox.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(150L).setStartDelay(75L).setListener(new CheckBoxShowListener(this));
                this.iconView.animate().scaleX(0.0f).scaleY(0.0f).alpha(0.0f).setDuration(150L).setListener(new IconHideListener(this, viewPropertyAnimator)).start();
            } else {
                // The reverse of selecting: the checkbox shrinks and fades over 150 ms, and the
                // icon animation with its 75 ms delay is handed to the checkbox's end listener.
                ViewPropertyAnimator viewPropertyAnimator = this.iconView.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setDuration(150L).setStartDelay(75L).setListener(new IconShowListener(this));
                this.checkBox.animate().alpha(0.0f).scaleX(0.0f).scaleY(0.0f).setDuration(150L).setListener(new CheckBoxHideListener(this, viewPropertyAnimator)).start();
            }
        }

        public boolean isSelected() {
            return this.checkBox.isChecked();
        }
    }

    /**
     * Static and holding the activity only weakly, so a running task does not keep a closed
     * activity in memory; each callback checks whether it is still there.
     */
    public static class LoadUsageTask
    extends AsyncTask {
        public final WeakReference<StorageUsageDetailActivity> activityRef;
        public final StorageUsageManager storageManager;
        public final ChatJid chatJid;
        public final Intent resultIntent;

        public LoadUsageTask(StorageUsageDetailActivity storageUsageDetailActivity, StorageUsageManager storageManager, ChatJid chatJid, Intent intent, StorageUsageUpdateListener listener) {
            this.activityRef = new WeakReference<StorageUsageDetailActivity>(storageUsageDetailActivity);
            this.storageManager = storageManager;
            this.chatJid = chatJid;
            this.resultIntent = intent;
        }

        @Override
        public Object doInBackground(Object[] params) {
            // Usage is computed and saved on the worker thread; e.g. if this takes 120 ms the
            // thread then sleeps 380 ms, while a 700 ms run returns at once.
            long startTime = SystemClock.elapsedRealtime();
            StorageUsageManager manager = this.storageManager;
            ChatJid jid = this.chatJid;
            ChatMemoryModel memoryModel = manager.calculateUsage(jid);
            manager.saveUsage(jid, memoryModel);
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            // keep the progress dialog up for at least half a second
            if (elapsed < 500L) {
                SystemClock.sleep(500L - elapsed);
            }
            return memoryModel;
        }

        @Override
        public void onPreExecute() {
            // The dialog is only shown if the activity still exists when the task starts.
            DialogToastActivity activity = this.activityRef.get();
            if (activity != null) {
                activity.showProgressDialog(R.string.info_update_dialog_title);
            }
        }

        @Override
        public void onPostExecute(Object result) {
            // Runs on the main thread after the background work, so the activity may have been
            // closed in the meantime.
            ChatMemoryModel memoryModel = (ChatMemoryModel)result;
            StorageUsageDetailActivity storageUsageDetailActivity = this.activityRef.get();
            if (storageUsageDetailActivity != null) {
                storageUsageDetailActivity.dismissProgressDialog();
                // No messages left means the chat has nothing to show, so result code 1 is set and
                // the screen closes; otherwise result code 2 carries the new model back to the
                // caller.
                if (memoryModel.numberOfMessages == 0) {
                    storageUsageDetailActivity.setResult(1, this.resultIntent);
                    storageUsageDetailActivity.finish();
                } else {
                    this.resultIntent.putExtra("STORAGE_USAGE_CHAT_MEMORY_MODEL", memoryModel);
                    storageUsageDetailActivity.setResult(2, this.resultIntent);
                    storageUsageDetailActivity.bindMemoryModel(memoryModel);
                    // The screen leaves selection mode after rebinding, so the checkboxes
                    // disappear and the manage bar is shown again.
                    storageUsageDetailActivity.exitSelectionMode();
                }
            }
        }
    }

    private class CheckBoxToggleListener
    implements View.OnClickListener {
        public CheckBox checkBox;

        public CheckBoxToggleListener(CheckBox checkBox) {
            this.checkBox = checkBox;
        }

        @Override
        public void onClick(View view) {
            CheckBox checkBox = this.checkBox;
            // XOR with true negates the state; the change fires the checkbox's own listener, so a
            // row tap also updates the delete button.
            checkBox.setChecked(checkBox.isChecked() ^ true);
        }
    }

    public class CheckedColorListener
    implements CompoundButton.OnCheckedChangeListener {
        public final TextView label;

        public CheckedColorListener(TextView textView) {
            this.label = textView;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Recomputing the delete button on each change keeps its label and enabled state in
            // step with the checked rows.
            int color = isChecked ? StorageUsageDetailActivity.this.checkedSizeTextColor : StorageUsageDetailActivity.this.sizeTextColor;
            this.label.setTextColor(color);
            StorageUsageDetailActivity.this.updateDeleteButton();
        }
    }
}
