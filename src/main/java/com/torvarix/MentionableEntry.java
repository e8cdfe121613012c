/*
 * An edit text that can hand keyboard content to a listener: when a commit-content listener is
 * set, its input connection tells the keyboard it accepts images and passes committed content to
 * that listener. It also shows or hides the soft keyboard and puts inserted text in place of the
 * selection.
 */
package com.torvarix;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;

/** A text entry that takes inserted text at its cursor, shows and hides its keyboard, and hands keyboard content (GIFs, images) to a listener. */
public class MentionableEntry extends AppCompatEditText {
    /**
     * Read only when an input connection is created, so it must be set before the keyboard
     * connects; a connection made earlier has no wrapper.
     */
    private InputConnectionCompat.OnCommitContentListener commitContentListener;

    public MentionableEntry(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCommitContentListener(InputConnectionCompat.OnCommitContentListener listener) {
        this.commitContentListener = listener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // Without a listener, the plain connection is returned and no content types are
        // advertised.
        if (connection == null || commitContentListener == null) {
            return connection;
        }
        EditorInfoCompat.setContentMimeTypes(outAttrs, new String[] {"image/*"});
        return InputConnectionCompat.createWrapper(connection, outAttrs, commitContentListener);
    }

    public void showKeyboard(boolean show) {
        InputMethodManager keyboard = getContext().getSystemService(InputMethodManager.class);
        if (show) {
            // Focus comes first, since showSoftInput acts on the view that has focus.
            requestFocus();
            keyboard.showSoftInput(this, 0);
        } else {
            keyboard.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    /** Puts the text in place of the selection, or at the cursor. */
    public void insert(CharSequence text) {
        Editable editable = getText();
        // A selection index of -1 (no cursor) is clamped to 0, so the text then goes at the start.
        int start = Math.max(getSelectionStart(), 0);
        int end = Math.max(getSelectionEnd(), 0);
        // The selection start can lie after its end when text was selected backwards; min and max
        // put them in order. For example, start 7 and end 3 replace characters 3 to 7.
        editable.replace(Math.min(start, end), Math.max(start, end), text);
    }
}
