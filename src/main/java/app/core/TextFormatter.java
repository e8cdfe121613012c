package app.core;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;

import java.util.List;

/** Formats a message's text for showing: its web addresses and e-mail addresses become links. */
public class TextFormatter {
    private static final TextFormatter instance = new TextFormatter();

    public static TextFormatter getInstance() {
        return instance;
    }

    /**
     * Only linkify has an effect, and it changes the text in place; context, mentions and fromMe
     * are not used here.
     */
    public void format(Context context, SpannableStringBuilder text, List mentions, boolean fromMe, boolean linkify) {
        if (linkify) {
            Linkify.addLinks(text, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        }
    }
}
