/*
 * Wraps the day list in a clickable panel that switches between showing only the first day and
 * showing all days, with a chevron pointing down when collapsed and up when expanded. The expanded
 * flag is the only state, and updateExpandedState must run after each change to push it to both
 * the content view and the icon.
 */
package com.torvarix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.core.settings.AppPreferences;
import app.core.system.locale.SettingsStore;

public class BusinessHoursView extends LinearLayout
{
    public boolean expanded = false;
    public final AppPreferences settings = AppPreferences.getInstance();
    public final SettingsStore profileStore = SettingsStore.getInstance();
    public BusinessHoursContentView contentView;
    public ImageView chevronIcon;

    public BusinessHoursView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View layout = LayoutInflater.from(this.getContext()).inflate(R.layout.business_hours_layout, this, true);
        this.setFocusable(true);
        this.contentView = (BusinessHoursContentView) layout.findViewById(R.id.business_hours_content_view);
        this.chevronIcon = (ImageView) layout.findViewById(R.id.business_hours_chevron_icon);
        // Runs before any click, so the panel starts collapsed to match expanded being false.
        this.updateExpandedState();
        this.setOnClickListener(v -> { this.expanded = !this.expanded; this.updateExpandedState(); });
    }

    public final void updateExpandedState() {
        this.contentView.setFullView(this.expanded);
        this.chevronIcon.setImageDrawable(ContextCompat.getDrawable(this.getContext(), this.expanded ? R.drawable.ic_chevron_up : R.drawable.ic_chevron_down));
    }
}
