package app.core;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torvarix.StickyHeadersRecyclerView;

/** A cursor's rows under section headers; rows past the sections counted so far follow the last one. Ids: "_id", section ids. */
public abstract class CursorSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeadersRecyclerView.SectionedAdapter {
    private static final int SECTION_TYPE = 1;
    public Cursor cursor;
    public boolean dataValid;
    public int rowIdColumn = -1;
    /** Registered on the cursor when set; none by default. */
    public DataSetObserver dataSetObserver;

    public CursorSectionAdapter(Cursor cursor) {
        // Stable ids must be set before the adapter is attached; they come from getItemId.
        setHasStableIds(true);
        swapCursor(cursor);
    }

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract void bindCursorItem(RecyclerView.ViewHolder holder, Cursor cursor);

    /** @return the old cursor for the caller to close, or null when it is the same one. */
    public Cursor swapCursor(Cursor newCursor) {
        Cursor old = cursor;
        if (newCursor == old) {
            return null;
        }
        cursor = newCursor;
        dataValid = newCursor != null;
        // The cursor must have an "_id" column, else getColumnIndexOrThrow throws.
        rowIdColumn = newCursor != null ? newCursor.getColumnIndexOrThrow("_id") : -1;
        notifyDataSetChanged();
        // The old cursor is not closed here; the caller closes it.
        return old;
    }

    public int getCursorCount() {
        return dataValid ? cursor.getCount() : 0;
    }

    /** A row past the cursor's end is left unbound. */
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int row) {
        // moveToPosition is false past the cursor's end, leaving the holder unbound.
        if (dataValid && cursor.moveToPosition(row)) {
            bindCursorItem(holder, cursor);
        }
    }

    @Override
    public int getItemCount() {
        int rows = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            rows += getSectionItemCount(i);
        }
        // Sections [2, 3] with a 7-row cursor: 2 headers + max(7, 5) = 9 items; rows 5 and 6
        // follow the last section.
        return getSectionCount() + Math.max(getCursorCount(), rows);
    }

    /** @return the section whose header is at the position, or -1 - the row for a row. */
    private int locate(int position) {
        int row = 0;
        for (int i = 0; i < getSectionCount(); i++, position--) {
            if (position == 0) {
                return i;
            } else if (position <= getSectionItemCount(i)) {
                // Sections [2, 3]: position 4 gives -3, which is row 2.
                return -row - position;
            }
            position -= getSectionItemCount(i);
            row += getSectionItemCount(i);
        }
        // Sections [2, 3]: position 7 gives -6, which is row 5, past the sections.
        return -1 - row - position;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows always get type 0, and that is the type onCreateItemViewHolder receives.
        return locate(position) >= 0 ? SECTION_TYPE : 0;
    }

    @Override
    public long getItemId(int position) {
        int at = locate(position);
        if (at >= 0) {
            return getSectionId(at);
        }
        // A row the cursor lacks gets NO_ID.
        return dataValid && cursor.moveToPosition(-1 - at) ? cursor.getLong(rowIdColumn) : RecyclerView.NO_ID;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == SECTION_TYPE ? onCreateSectionViewHolder(parent) : onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int at = locate(position);
        if (at >= 0) {
            onBindSectionViewHolder(holder, at);
        } else {
            onBindItemViewHolder(holder, -1 - at);
        }
    }
}
