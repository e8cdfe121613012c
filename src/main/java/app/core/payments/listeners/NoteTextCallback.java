/*
 * When the text is ready, the view gets a new DefaultLinkHandler and then the text.
 */
package app.core.payments.listeners;

import android.app.Activity;
import android.widget.TextView;

import app.core.DefaultLinkHandler;

import com.torvarix.ReadMoreTextView;

/** Shows the note once its mentions are named. */
public class NoteTextCallback {
    public final Activity activity;
    public final ReadMoreTextView view;

    public NoteTextCallback(Activity activity, ReadMoreTextView view) {
        this.activity = activity;
        this.view = view;
    }

    public void onTextReady(CharSequence text) {
        view.setLinkHandler(new DefaultLinkHandler());
        // The SPANNABLE buffer type makes the view keep the text as a Spannable, so any spans in
        // it stay editable.
        view.setText(text, TextView.BufferType.SPANNABLE);
    }
}
