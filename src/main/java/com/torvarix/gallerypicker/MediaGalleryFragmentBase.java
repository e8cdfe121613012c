package com.torvarix.gallerypicker;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.media.MediaCursor;
import app.core.media.MediaItem;
import app.core.media.MediaItemView;
import app.core.system.PermissionsHelper;
import app.core.util.AsyncExecutor;

import com.torvarix.R;

/**
 * A grid of the device's pictures and videos, in the subclass's view (a RecyclerView with the id
 * grid). The subclass makes the item views and the cursor and answers taps and the selection.
 */
public abstract class MediaGalleryFragmentBase extends Fragment {
    /** Makes the gallery's cursor; without the storage permission it lists no device media. */
    public interface MediaCursorFactory {
        /**
         * Called off the main thread by reloadMedia.
         */
        MediaCursor createCursor(boolean permissionGranted);
    }

    public RecyclerView mediaGrid;
    public RecyclerView.Adapter<RecyclerView.ViewHolder> galleryAdapter;
    /** Null until the first load ends. */
    public MediaCursor mediaCursor;

    public abstract MediaItemView createAdapter();

    public abstract MediaCursorFactory createCursorFactory();

    public abstract boolean isSelectionMode();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the subclass's onCreateView, whose view must hold a RecyclerView with the id
        // grid.
        mediaGrid = getView().findViewById(R.id.grid);
        // Four columns.
        mediaGrid.setLayoutManager(new GridLayoutManager(getContext(), 4));
        galleryAdapter = new GalleryAdapter();
        mediaGrid.setAdapter(galleryAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cursor is closed with the view. The adapter stays, so it is told that the grid is
        // now empty.
        swapCursor(null);
    }

    /** Queries the media again in the background; the grid then shows the new cursor. */
    public void reloadMedia() {
        // The factory and the permission are read on the calling thread, before the background
        // query starts.
        final MediaCursorFactory factory = createCursorFactory();
        final boolean granted = PermissionsHelper.getInstance().hasStoragePermission();
        AsyncExecutor.getInstance().execute(new AsyncTask<Void, Void, MediaCursor>() {
            @Override
            protected MediaCursor doInBackground(Void... voids) {
                return factory.createCursor(granted);
            }

            @Override
            protected void onPostExecute(MediaCursor cursor) {
                // The view may be gone by the time the query ends. The new cursor is then closed
                // here, because nothing else would close it.
                if (getView() == null) {
                    cursor.close();
                } else {
                    swapCursor(cursor);
                }
            }
        });
    }

    /**
     * The old cursor is always closed before it is replaced. A null cursor empties the grid.
     */
    private void swapCursor(MediaCursor cursor) {
        if (mediaCursor != null) {
            mediaCursor.close();
        }
        mediaCursor = cursor;
        // The adapter is null before onActivityCreated.
        if (galleryAdapter != null) {
            galleryAdapter.notifyDataSetChanged();
        }
    }

    public void onItemClick(MediaItem item, MediaItemView itemView) {
    }

    public boolean onItemLongClick(MediaItem item, MediaItemView itemView) {
        return false;
    }

    /** @param position the cursor's position */
    public boolean isItemSelected(int position) {
        return false;
    }

    /** A hook for subclasses that show the count elsewhere. */
    public void onSelectionCountChanged(int count) {
    }

    /** @return the grid's view of the item, or null when it is not on screen. */
    public View findThumbnailView(Uri uri) {
        // Only children that are laid out are looked at, so an item scrolled off screen gives
        // null. Every child must be a MediaItemView.
        for (int i = 0; i < mediaGrid.getChildCount(); i++) {
            View child = mediaGrid.getChildAt(i);
            MediaItem item = ((MediaItemView) child).getMediaItem();
            if (item != null && uri.equals(item.getUri())) {
                return child;
            }
        }
        return null;
    }

    private class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            // Until the first load ends, and after the view is destroyed, the grid is empty.
            return mediaCursor == null ? 0 : mediaCursor.getCount();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder's view comes from createAdapter and must be a View.
            return new RecyclerView.ViewHolder((View) createAdapter()) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final MediaItem item = mediaCursor.getItem(position);
            final MediaItemView view = (MediaItemView) holder.itemView;
            // Holders are recycled for other positions, so the item, selection and listeners are
            // bound again on every bind.
            view.bind(item, isItemSelected(position));
            holder.itemView.setOnClickListener(v -> onItemClick(item, view));
            holder.itemView.setOnLongClickListener(v -> onItemLongClick(item, view));
        }
    }
}
