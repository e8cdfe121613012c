/*
 * Bridges a content observer to a RecyclerView adapter: each change the observer is told of, on
 * the given handler's thread, makes the adapter rebind all its rows.
 */
package app.core;

import android.database.ContentObserver;
import android.os.Handler;

import androidx.recyclerview.widget.RecyclerView;

/** Redraws a list when the content of its cursor changes. */
public class AdapterContentObserver extends ContentObserver {
    private final RecyclerView.Adapter<?> adapter;

    public AdapterContentObserver(RecyclerView.Adapter<?> adapter, Handler handler) {
        super(handler);
        this.adapter = adapter;
    }

    @Override
    public void onChange(boolean selfChange) {
        adapter.notifyDataSetChanged();
    }
}
