/*
 * Parses a small HTML template, then replaces each link with a clickable span that runs the action
 * keyed by the link's href and draws it in the given colour.
 */
package app.core.text;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import java.util.Map;

/** Turns a template's links, written &lt;a href=name&gt;text&lt;/a&gt;, into the actions named. */
public final class TemplateLinks {
    private TemplateLinks() {
    }

    public static CharSequence build(String template, Map<String, Runnable> actions, int color, Object unused) {
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(template, Html.FROM_HTML_MODE_LEGACY));
        // The spans are collected once, up front, so removing and adding spans inside the loop
        // does not disturb the iteration.
        for (URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
            Runnable action = actions.get(link.getURL());
            int start = text.getSpanStart(link);
            int end = text.getSpanEnd(link);
            // The URL span is removed even when no action matches, so a link with no matching
            // action is left as plain, unclickable text.
            text.removeSpan(link);
            if (action != null) {
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        action.run();
                    }

                    @Override
                    public void updateDrawState(TextPaint paint) {
                        // The default drawing is kept, including the underline, and only the text
                        // colour is replaced.
                        super.updateDrawState(paint);
                        paint.setColor(color);
                    }
                }, start, end, 0);
            }
        }
        return text;
    }
}
