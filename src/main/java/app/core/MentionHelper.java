/*
 * Rewrites each '@' followed by 5 to 20 digits into '@' plus that user's display name, makes the
 * new text clickable to open a chat with the user, then passes the finished text to the callback.
 * Each replacement changes the text's length, so match offsets taken from the original string are
 * moved by a running shift.
 */
package app.core;

import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.view.View;

import app.core.contacts.ContactJid;
import app.core.contacts.ContactNameProvider;
import app.core.contacts.ContactStore;
import app.core.jid.UserJid;
import app.core.message.MessageRow;
import app.core.payments.listeners.NoteTextCallback;

import com.torvarix.Conversation;
import com.torvarix.TextEmojiLabel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shows "@number" mentions in a text as "@name"; a click opens the chat with that user. */
public class MentionHelper {
    private static final Pattern MENTION = Pattern.compile("@([0-9]{5,20})");
    public final ContactNameProvider mentionSource;

    public MentionHelper(UiGlobals globalUi, ContactNameProvider mentionSource) {
        this.mentionSource = mentionSource;
    }

    public void apply(SpannableStringBuilder text, TextEmojiLabel view, MessageRow.Key key, NoteTextCallback callback) {
        // Matching runs over a string copy, so its offsets stay in the original's positions while
        // the builder is edited.
        Matcher matcher = MENTION.matcher(text.toString());
        int shift = 0;
        while (matcher.find()) {
            UserJid jid = UserJid.fromString(matcher.group(1));
            ContactJid contact = ContactStore.getInstance().getContact(jid);
            // A number missing from the contact store still gets a name, through a bare contact
            // built from its jid.
            String name = "@" + mentionSource.getDisplayName(contact != null ? contact : new ContactJid(jid));
            int start = matcher.start() + shift;
            text.replace(start, matcher.end() + shift, name);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    widget.getContext().startActivity(Conversation.createIntent(widget.getContext(), jid));
                }
            }, start, start + name.length(), 0);
            // E.g. '@123456' (7 chars) replaced by '@Ann' (4 chars) adds -3, so the next match is
            // written 3 characters further left.
            shift += name.length() - (matcher.end() - matcher.start());
        }
        callback.onTextReady(text);
    }
}
