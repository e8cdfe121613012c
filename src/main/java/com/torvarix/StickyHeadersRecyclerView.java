package com.torvarix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** A vertical list of rows under section headers. */
public class StickyHeadersRecyclerView extends RecyclerView {
    public StickyHeadersRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set here so the list works without a layout manager from XML; a LinearLayoutManager is
        // vertical by default.
        setLayoutManager(new LinearLayoutManager(context));
    }

    /** An adapter whose items are sections, each a header followed by its rows. */
    public interface SectionedAdapter {
        int getSectionCount();

        long getSectionId(int section);

        int getSectionItemCount(int section);

        RecyclerView.ViewHolder onCreateSectionViewHolder(ViewGroup parent);

        void onBindSectionViewHolder(RecyclerView.ViewHolder holder, int section);
    }
}
