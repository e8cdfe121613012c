/*
 * Turns the keyboard's send key in the status composer's text entry into sending the status.
 */
package app.core;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.torvarix.TextStatusComposerActivity;

/** The keyboard's send action in the composer's entry sends the status. */
public class EditorActionHandler implements TextView.OnEditorActionListener {
    private final TextStatusComposerActivity activity;

    public EditorActionHandler(TextStatusComposerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Returning false hands every other editor action back to the view, which runs its default
        // behaviour for that action.
        if (actionId != EditorInfo.IME_ACTION_SEND) {
            return false;
        }
        activity.sendStatus();
        return true;
    }
}
