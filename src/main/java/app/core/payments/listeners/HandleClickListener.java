package app.core.payments.listeners;

import android.app.Activity;
import android.view.View;

import app.core.jid.UserJid;

import c.a.f.Utils;

import com.torvarix.Conversation;

/** Looks up the party of a payment handle: a phone number's handle opens the chat with that number. */
public class HandleClickListener implements View.OnClickListener {
    public final Activity activity;
    public final String handle;

    public HandleClickListener(Activity activity, String handle) {
        this.activity = activity;
        this.handle = handle;
    }

    @Override
    public void onClick(View view) {
        // Non-digits are stripped, so a formatted number becomes a bare id. A handle that yields
        // no jid does nothing.
        UserJid jid = UserJid.fromString(Utils.digitsOnly(handle));
        if (jid != null) {
            activity.startActivity(Conversation.createIntent(activity, jid));
        }
    }
}
