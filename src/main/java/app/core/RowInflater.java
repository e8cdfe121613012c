package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.core.system.locale.SettingsStore;

/** Inflates rows in the locale's direction; numbers and fields for them stay left to right. */
public final class RowInflater {
    private RowInflater() {
    }

    /** @return the inflated view, or the parent when attached to it. */
    public static View inflate(SettingsStore strings, LayoutInflater inflater, int layout, ViewGroup parent, boolean attach) {
        // When attaching, the inflater returns the parent, so the parent's direction is set too.
        View view = inflater.inflate(layout, parent, attach);
        applyLayoutDirection(strings, view, null);
        return view;
    }

    /** Inflates the layout; the views with the given ids are laid out left to right. */
    public static View inflate(SettingsStore strings, LayoutInflater inflater, int layout, ViewGroup parent, boolean attach, int[] ltrIds) {
        View view = inflate(strings, inflater, layout, parent, attach);
        // Ids are looked up under the returned view, which is the parent when attaching. Every id
        // must be found there.
        for (int id : ltrIds) {
            view.findViewById(id).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        return view;
    }

    public static void setupInput(EditText input) {
        // An input for a number gets left-to-right text, whatever the locale.
        applyDirection(input);
    }

    /** A number reads left to right in any locale. */
    public static void applyDirection(TextView view) {
        view.setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    public static void applyLayoutDirection(SettingsStore strings, View view, Object unused) {
        // The strings and the last argument are not used. The direction follows the locale alone.
        view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
    }

    /** Sets the view's padding at its start and end sides (left and right, or the other way in a right-to-left locale). */
    public static void setPadding(SettingsStore strings, View view, int start, int end) {
        // With relative padding, start and end swap sides in a right-to-left locale. Top and
        // bottom are kept as they are.
        view.setPaddingRelative(start, view.getPaddingTop(), end, view.getPaddingBottom());
    }
}
