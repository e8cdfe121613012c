/*
 * A click on the bound view calls sendStatus on the composer activity given at construction; the
 * listener keeps no other state.
 */
package app.core;

import android.view.View;

import com.torvarix.TextStatusComposerActivity;

/** The composer's send button: sends the status. */
public class SendClickListener implements View.OnClickListener {
    private final TextStatusComposerActivity activity;

    public SendClickListener(TextStatusComposerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.sendStatus();
    }
}
