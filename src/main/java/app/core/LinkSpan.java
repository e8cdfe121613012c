/*
 * A clickable text span that opens its URL through the link launcher and is drawn in a fixed
 * colour.
 */
package app.core;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/** A link in a text, in the text's link colour; a click opens it. */
public class LinkSpan extends ClickableSpan {
    public final LinkLauncher linkLauncher;
    public final String url;
    public final int color;

    public LinkSpan(UiGlobals globalUi, LinkLauncher linkLauncher, DeepLinkHelper deepLinkHelper, String url, int color) {
        this.linkLauncher = linkLauncher;
        this.url = url;
        this.color = color;
    }

    @Override
    public void onClick(View widget) {
        linkLauncher.open(widget.getContext(), url);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // super applies the default link styling, including the underline; the colour is then
        // replaced with the given one while the underline stays.
        super.updateDrawState(paint);
        paint.setColor(color);
    }
}
