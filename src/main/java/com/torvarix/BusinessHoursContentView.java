/*
 * Builds a seven-row day list from an inflated layout and keeps, for each row, its container and
 * its title/description pair in matching order, so index i in both lists refers to the same row.
 * setup fills the rows from caller strings, and setFullView collapses the list to its first row or
 * shows every row.
 */
package com.torvarix;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BusinessHoursContentView extends FrameLayout {
    public List<LinearLayout> dayLayouts;
    public List<Pair<TextView, TextView>> dayTextViews;
    /**
     * The order of these ids fixes the row index used by dayLayouts, dayTextViews and setup; the
     * layout must define all seven, each holding title and description views, or a lookup returns
     * null and the constructor fails.
     */
    public static final int[] dayLayoutIds = new int[]{R.id.business_hours_day_layout_0, R.id.business_hours_day_layout_1, R.id.business_hours_day_layout_2, R.id.business_hours_day_layout_3, R.id.business_hours_day_layout_4, R.id.business_hours_day_layout_5, R.id.business_hours_day_layout_6};

    public BusinessHoursContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View contentLayout = LayoutInflater.from(this.getContext()).inflate(this.getLayout(), this, true);
        this.dayLayouts = new ArrayList<LinearLayout>(dayLayoutIds.length);
        this.dayTextViews = new ArrayList<Pair<TextView, TextView>>(dayLayoutIds.length);
        for (int layoutId : dayLayoutIds) {
            LinearLayout layout = (LinearLayout)contentLayout.findViewById(layoutId);
            final TextView titleView = (TextView)layout.findViewById(R.id.business_hours_day_layout_title);
            final TextView descriptionView = (TextView)layout.findViewById(R.id.business_hours_day_layout_description);
            this.dayLayouts.add(layout);
            this.dayTextViews.add(new Pair<TextView, TextView>(titleView, descriptionView));
        }
    }

    /**
     * Public and non-final, so a subclass may inflate another layout, which must still hold the
     * same day ids.
     */
    public int getLayout() {
        return R.layout.business_hours_content_layout;
    }

    public void setFullView(boolean fullView) {
        // The first day always stays visible; the others only show in full view.
        for (int i = 0; i < this.dayLayouts.size(); ++i) {
            if (i == 0) continue;
            // GONE takes the hidden rows out of layout, so the collapsed view shrinks to a single
            // row.
            this.dayLayouts.get(i).setVisibility(fullView ? View.VISIBLE : View.GONE);
        }
    }

    public void setup(List<Pair<String, String>> descriptions) {
        // Entries map by index to rows, so at most seven are accepted; a shorter list leaves the
        // later rows with their previous text.
        for (int i = 0; i < descriptions.size(); ++i) {
            this.dayTextViews.get(i).first.setText(descriptions.get(i).first);
            this.dayTextViews.get(i).second.setText(descriptions.get(i).second);
        }
    }
}
