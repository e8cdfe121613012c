/*
 * Shows a media grid on the camera screen in which the fragment's items list comes before the
 * media-store results, using a wrapping cursor. Tapping previews a single item, and a long press
 * enters a selection mode of up to 30 URIs, in which the action-mode toolbar replaces the normal
 * one. Previews and sends go through the hosting activity's CameraUi. onActivityResult (request 1)
 * then either keeps the sent captures and deletes the rest, restores a returned selection, or
 * discards the captures on cancel. The selection is saved to the instance bundle and restored in
 * onViewCreated. Each resume reloads the media and registers a storage-mount receiver, which
 * onPause removes.
 */
package com.torvarix.camera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;

import com.torvarix.Conversation;
import com.torvarix.R;
import com.torvarix.gallerypicker.MediaGalleryFragmentBase;
import com.torvarix.gallerypicker.MediaPickerFragment;
import app.core.util.Log;
import app.core.util.MediaFileUtils;

import app.support.builder.outline.Outlined;
import app.core.ChevronDrawable;
import app.core.MediaStoreHelper;
import app.core.camera.ActionModeMenuClickListener;
import app.core.camera.ActionModeNavigationClickListener;
import app.core.camera.CameraUi;
import app.core.camera.MediaMountReceiver;
import app.core.camera.ToolbarMenuClickListener;
import app.core.camera.ToolbarNavigationClickListener;
import app.core.jid.ChatJid;
import app.core.media.MediaCursor;
import app.core.media.MediaItem;
import app.core.media.MediaItemView;
import app.core.media.MediaQuery;
import app.core.media.SelectedMedia;
import app.core.media.SelectionStore;
import app.core.system.ContextHolder;
import app.core.system.MediaFactory;
import app.core.system.locale.SettingsStore;
import app.core.ui.text.SelectionLimitText;
import app.core.text.EmptyChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public class CameraMediaPickerFragment extends MediaGalleryFragmentBase  {
    /**
     * Builds a cursor for each load. Without permission it asks for an empty result, but the
     * prefix items still appear because the result is always wrapped.
     */
    private static class CursorFactory implements MediaGalleryFragmentBase.MediaCursorFactory {

        public final ContextHolder contentResolverHolder;

        public final MediaStoreHelper mediaStoreHelper;

        public final MediaFactory mediaFactory;

        public final List<MediaItem> items;

        public CursorFactory(List<MediaItem> items) {
            // Holds the fragment's own list by reference, so later changes to it show through
            // getItem and getCount.
            this.items = items;
            this.contentResolverHolder = ContextHolder.getInstance();
            this.mediaStoreHelper = MediaStoreHelper.getInstance();
            this.mediaFactory = MediaFactory.getInstance();
        }

        @Override
        public MediaCursor createCursor(boolean permissionGranted) {
            MediaQuery.Options allow;
            if (!permissionGranted) {
                allow = new MediaQuery.Options();
                allow.emptyResult = true;
            } else {
                allow = MediaQuery.options(2, 7, 2, null);
            }
            return new WrappedCursor(MediaQuery.query(mediaStoreHelper, contentResolverHolder.context.getContentResolver(), mediaFactory, allow), items);
        }
    }

    // Lists the given items ahead of those of the wrapped cursor.
    private static class WrappedCursor implements MediaCursor {


        public final MediaCursor sourceCursor;
        public final List<MediaItem> prefixItems;

        public WrappedCursor(MediaCursor sourceCursor, List<MediaItem> prefixItems) {
            this.sourceCursor = sourceCursor;
            this.prefixItems = prefixItems;
        }

        @Override
        public MediaItem getItem(int position) {
            // Positions below the prefix size index the prefix list; the rest shift down. With 2
            // prefix items, position 2 maps to source position 0.
            return position < prefixItems.size() ? prefixItems.get(position) : sourceCursor.getItem(position - prefixItems.size());
        }

        @Override
        public HashMap<String, String> getExtras() {
            return sourceCursor.getExtras();
        }

        /**
         * Closing, observers, requery and extras all go to the source cursor only. The prefix list
         * is left as it is.
         */
        @Override
        public void close() {
            sourceCursor.close();
        }

        @Override
        public int getCount() {
            // For example, 5 media-store rows plus 2 prefix items give 7.
            return sourceCursor.getCount() + prefixItems.size();
        }

        @Override
        public boolean isEmpty() {
            // Empty only when both parts are empty.
            return sourceCursor.isEmpty() && prefixItems.isEmpty();
        }

        @Override
        public void registerContentObserver(ContentObserver observer) {
            sourceCursor.registerContentObserver(observer);
        }

        @Override
        public void requery() {
            sourceCursor.requery();
        }

        @Override
        public void unregisterContentObserver(ContentObserver observer) {
            sourceCursor.unregisterContentObserver(observer);
        }
    }

    /**
     * Its visibility is the selection-mode flag read by isSelectionMode. There is no separate
     * boolean.
     */
    public Toolbar actionModeToolbar;
    public Toolbar toolbar;
    public final List<MediaItem> items = new ArrayList<>();
    public BroadcastReceiver mediaReceiver;

    /**
     * LinkedHashSet keeps the order of selection, so the list saved in onSaveInstanceState follows
     * the order in which the items were picked.
     */
    public final HashSet<Uri> selectedUris = new LinkedHashSet<>();
    public MenuItem selectMenuItem;

    /**
     * Records a SelectedMedia entry when an item is selected. It is cleared in exitSelectionMode
     * and refilled from a returned intent in onActivityResult.
     */
    public final SelectionStore selectionManager = new SelectionStore();

    public final SettingsStore stringResolver = SettingsStore.getInstance();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.mediaGrid != null) {
            // Clears each thumbnail's drawable so the torn-down grid no longer holds its images.
            for (int i = 0; i < this.mediaGrid.getChildCount(); i++) {
                View childAt = this.mediaGrid.getChildAt(i);
                if (childAt instanceof MediaPickerFragment.ThumbnailView) {
                    ((MediaPickerFragment.ThumbnailView) childAt).setImageDrawable(null);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause with no registered receiver, and nulling the field
        // prevents a second unregister.
        if (this.mediaReceiver != null) {
            getActivity().unregisterReceiver(this.mediaReceiver);
            this.mediaReceiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so media changed while the fragment was paused shows up.
        reloadMedia();
        IntentFilter mediaReceiverFilter = new IntentFilter("android.intent.action.MEDIA_MOUNTED");
        mediaReceiverFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
        mediaReceiverFilter.addAction("android.intent.action.MEDIA_SCANNER_STARTED");
        mediaReceiverFilter.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
        mediaReceiverFilter.addAction("android.intent.action.MEDIA_EJECT");
        // Storage broadcasts carry file URIs. A filter with no data scheme would match only
        // intents that have no data.
        mediaReceiverFilter.addDataScheme("file");
        this.mediaReceiver = new MediaMountReceiver(this);
        getActivity().registerReceiver(this.mediaReceiver, mediaReceiverFilter);
    }

    @Override
    public MediaItemView createAdapter() {
        return new MediaPickerFragment.ThumbnailView(getActivity());
    }

    @Override
    public MediaGalleryFragmentBase.MediaCursorFactory createCursorFactory() {
        return new CursorFactory(items);
    }

    @Override
    public boolean isSelectionMode() {
        return actionModeToolbar.getVisibility() == View.VISIBLE;
    }

    public final CameraUi getGalleryHost() {
        // Returns null when the activity does not implement the provider, including when the
        // fragment is detached and getActivity is null.
        return getActivity() instanceof CameraUi.Provider ? ((CameraUi.Provider) getActivity()).getCameraUi() : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflaterCompat, ViewGroup container, Bundle savedInstanceState) {
        return inflaterCompat.inflate(R.layout.camera_gallery, container, false);
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        CameraUi galleryHost = getGalleryHost();
        // This host block runs only for request 1 with a host present. The block further down
        // updates the fragment's own selection for request 1 whether or not a host exists.
        if (!(galleryHost == null || request != 1)) {
            // -1 is Activity.RESULT_OK, meaning the media was sent.
            if (result == -1) {
                // The answer's EXTRA_STREAM is the selection that was sent.
                galleryHost.selectedUris.clear();
                galleryHost.selectedUris.addAll(data.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
                for (MediaItem item : galleryHost.capturedMedia) {
                    // An empty returned selection keeps every capture. Otherwise only captures
                    // whose URI was returned are added to the gallery.
                    if (galleryHost.selectedUris.isEmpty() || galleryHost.selectedUris.contains(item.getUri())) {
                        MediaFileUtils.addToGallery(galleryHost.activity, item.getUri());
                    } else {
                        // Captures that were not sent are deleted from disk; a failed delete is
                        // only logged.
                        File file = new File(item.getFilePath());
                        if (!file.delete()) {
                            Log.w(Outlined.newBuilder("cameraui/cannot-delete-file ").append(file.getAbsolutePath()).toString());
                        }
                    }
                }
                galleryHost.selectedUris.clear();
                galleryHost.capturedMedia.clear();
                galleryHost.mediaAdapter.notifyDataSetChanged();
                List<ChatJid> jids = EmptyChecker.fromStrings(ChatJid.class, data.getStringArrayListExtra("jids"));
                // Opens the conversation only when exactly one recipient came back and it differs
                // from the host's current chat.
                if (jids.size() == 1 && !jids.get(0).equals(galleryHost.chatJid)) {
                    Activity activity = galleryHost.activity;
                    activity.startActivity(Conversation.createIntent(activity, jids.get(0)));
                }
                galleryHost.onMediaSent();
            } else if (result == 1) {
                galleryHost.sharedUris = data.getParcelableArrayListExtra("android.intent.extra.STREAM");
                galleryHost.selectedUris.clear();
                if (galleryHost.sharedUris != null) {
                    galleryHost.selectedUris.addAll(galleryHost.sharedUris);
                }
                galleryHost.setHasSelection(!galleryHost.selectedUris.isEmpty());
                galleryHost.mediaSelection.readFrom(data);
                galleryHost.selectionRestored = true;
                galleryHost.mediaAdapter.notifyDataSetChanged();
                galleryHost.resumeCamera(true);
            } else if (result == 0) {
                if (galleryHost.selectedUris.isEmpty() && !galleryHost.capturedMedia.isEmpty()) {
                    for (MediaItem item : galleryHost.capturedMedia) {
                        File file2 = new File(item.getFilePath());
                        if (!file2.delete()) {
                            Log.w(Outlined.newBuilder("cameraui/cannot-delete-file ").append(file2.getAbsolutePath()).toString());
                        }
                    }
                    galleryHost.capturedMedia.clear();
                    galleryHost.mediaAdapter.notifyDataSetChanged();
                }
                galleryHost.resumeCamera(true);
            }
        }
        if (request == 1) {
            if (result == -1) {
                // After a send, only the URI set is cleared here.
                this.selectedUris.clear();
            } else if (result == 1) {
                ArrayList<Uri> parcelableArrayListExtra = data.getParcelableArrayListExtra("android.intent.extra.STREAM");
                this.selectedUris.clear();
                if (parcelableArrayListExtra != null) {
                    this.selectedUris.addAll(parcelableArrayListExtra);
                }
                // The mode is entered only when needed, and updateSelectionTitle then runs with
                // the restored count.
                if (!isSelectionMode()) {
                    enterSelectionMode();
                }
                updateSelectionTitle();
                this.selectionManager.readFrom(data);
                this.galleryAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        this.toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        this.toolbar.setNavigationIcon(new ChevronDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_back_teal)));
        this.toolbar.setNavigationContentDescription(this.stringResolver.getString(R.string.back));
        // setShowAsAction(2) is MenuItem.SHOW_AS_ACTION_ALWAYS. Both toolbars use the same item
        // id, and each has its own listener.
        this.toolbar.getMenu().add(0, R.id.menuitem_select_multiple, 0, this.stringResolver.getString(R.string.select_multiple)).setIcon(R.drawable.ic_action_select_multiple_teal).setShowAsAction(2);
        this.toolbar.setOnMenuItemClickListener(new ToolbarMenuClickListener(this));
        this.toolbar.setNavigationOnClickListener(new ToolbarNavigationClickListener(this));
        this.actionModeToolbar = (Toolbar) view.findViewById(R.id.gallery_action_mode_bar);
        // Kept in a field so updateSelectionTitle can hide it while nothing is selected.
        this.selectMenuItem = this.actionModeToolbar.getMenu().add(0, R.id.menuitem_select_multiple, 0, this.stringResolver.getString(R.string.ok));
        this.selectMenuItem.setShowAsAction(2);
        this.actionModeToolbar.setNavigationIcon(new ChevronDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_back)));
        this.actionModeToolbar.setNavigationContentDescription(this.stringResolver.getString(R.string.back));
        this.actionModeToolbar.setOnMenuItemClickListener(new ActionModeMenuClickListener(this));
        this.actionModeToolbar.setNavigationOnClickListener(new ActionModeNavigationClickListener(this));
        // The selection that onSaveInstanceState kept comes back after recreation.
        ArrayList<Uri> savedUris = bundle == null ? null : bundle.getParcelableArrayList("android.intent.extra.STREAM");
        // Runs after both toolbars are set up, because enterSelectionMode and updateSelectionTitle
        // use them and selectMenuItem.
        if (savedUris != null && !savedUris.isEmpty()) {
            this.selectedUris.addAll(savedUris);
            enterSelectionMode();
        }
    }

    /**
     * In selection mode this toggles one URI. Outside it, the tap opens a preview of that item
     * alone.
     */
    public final void toggleSelection(MediaItem item) {
        if (item != null) {
            if (isSelectionMode()) {
                if (this.selectedUris.contains(item.getUri())) {
                    this.selectedUris.remove(item.getUri());
                } else if (this.selectedUris.size() < 30) {
                    // At most 30 items can be selected
                    this.selectedUris.add(item.getUri());
                    this.selectionManager.add(new SelectedMedia(item.getUri()));
                } else {
                    // Selecting a 31st item is refused with a toast naming the limit.
                    Toast.makeText(getActivity(), SelectionLimitText.format(this.stringResolver, 30), Toast.LENGTH_SHORT).show();
                }
                // Deselecting the last item leaves selection mode, which also clears both
                // selection stores.
                if (this.selectedUris.isEmpty()) {
                    exitSelectionMode();
                } else {
                    updateSelectionTitle();
                    this.onSelectionCountChanged(selectedUris.size());
                }
                this.galleryAdapter.notifyDataSetChanged();
                return;
            }
            // A one-item set, so openSelectedMedia can attach a shared-element transition.
            HashSet<Uri> hashSet = new HashSet<>();
            hashSet.add(item.getUri());
            this.selectionManager.add(new SelectedMedia(item.getUri()));
            this.openSelectedMedia(hashSet);
        }
    }

    @Override
    public void onItemClick(MediaItem item, MediaItemView itemView) {
        toggleSelection(item);
    }

    public final void openSelectedMedia(HashSet<Uri> hashSet) {
        // Null or empty input, or a missing host, does nothing.
        if (hashSet != null && !hashSet.isEmpty()) {
            ArrayList<Uri> arrayList = new ArrayList<>(hashSet);
            CameraUi galleryHost = getGalleryHost();
            if (galleryHost != null) {
                List<Pair<View, String>> list = null;
                // Transition pairs are built only for a single item whose thumbnail is on screen;
                // otherwise null is passed. The thumbnail's transition name is its URI string, and
                // the header, footer and send button keep their own names.
                if (arrayList.size() == 1 && getView() != null) {
                    View thumbnailView = findThumbnailView((Uri) arrayList.get(0));
                    if (thumbnailView != null) {
                        list = new ArrayList<Pair<View, String>>();
                        list.add(new Pair<View, String>(thumbnailView, ((Uri) arrayList.get(0)).toString()));
                        View findViewById = getView().findViewById(R.id.gallery_header_transition);
                        list.add(new Pair<View, String>(findViewById, ViewCompat.getTransitionName(findViewById)));
                        View findViewById2 = getView().findViewById(R.id.gallery_footer_transition);
                        list.add(new Pair<View, String>(findViewById2, ViewCompat.getTransitionName(findViewById2)));
                        View findViewById3 = getView().findViewById(R.id.gallery_send_button_transition);
                        list.add(new Pair<View, String>(findViewById3, ViewCompat.getTransitionName(findViewById3)));
                    }
                }
                galleryHost.openPreview(arrayList, list, this);
            }
        }
    }

    public final void enterSelectionMode() {
        // The guard stops repeated calls from replaying the 120 ms fade-in.
        if (this.actionModeToolbar.getVisibility() != View.VISIBLE) {
            this.actionModeToolbar.setVisibility(View.VISIBLE);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(120);
            this.actionModeToolbar.startAnimation(alphaAnimation);
        }
        // INVISIBLE rather than GONE keeps the normal toolbar's space, so the layout does not
        // shift.
        this.toolbar.setVisibility(View.INVISIBLE);
        updateSelectionTitle();
    }

    @Override
    public boolean onItemLongClick(MediaItem item, MediaItemView itemView) {
        if (isSelectionMode()) {
            toggleSelection(item);
        } else {
            // A long press outside selection mode starts it with this item already selected.
            this.selectedUris.add(item.getUri());
            this.selectionManager.add(new SelectedMedia(item.getUri()));
            enterSelectionMode();
            this.galleryAdapter.notifyDataSetChanged();
            this.onSelectionCountChanged(selectedUris.size());
        }
        // Returning true consumes the long press, so no click follows.
        return true;
    }

    public final void exitSelectionMode() {
        // Mirrors enterSelectionMode: the 120 ms fade-out plays only when the bar was showing.
        if (this.actionModeToolbar.getVisibility() != View.INVISIBLE) {
            this.actionModeToolbar.setVisibility(View.INVISIBLE);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(120);
            this.actionModeToolbar.startAnimation(alphaAnimation);
        }
        this.toolbar.setVisibility(View.VISIBLE);
        this.selectedUris.clear();
        this.selectionManager.selected.clear();
        this.galleryAdapter.notifyDataSetChanged();
    }

    public final void updateSelectionTitle() {
        if (this.selectedUris.isEmpty()) {
            this.actionModeToolbar.setTitle(this.stringResolver.getString(R.string.select_multiple_title));
        } else {
            // The count is passed both as the plural quantity and as the format argument, giving
            // for example "3 selected".
            this.actionModeToolbar.setTitle(this.stringResolver.getQuantityString(R.plurals.n_selected, this.selectedUris.size(), this.selectedUris.size()));
        }
        this.selectMenuItem.setVisible(!this.selectedUris.isEmpty());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the key that onViewCreated reads back.
        outState.putParcelableArrayList("android.intent.extra.STREAM", new ArrayList<>(selectedUris));
    }

    @Override
    public boolean isItemSelected(int i) {
        // The index is into the wrapped cursor, so prefix items count as well.
        return selectedUris.contains(mediaCursor.getItem(i).getUri());
    }
}
