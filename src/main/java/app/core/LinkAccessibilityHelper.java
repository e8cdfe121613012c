/*
 * Presents each clickable span of a text view to accessibility services as a virtual node, so a
 * screen reader can find, read and activate links one by one. Virtual ids are indices into the
 * span array, which is fetched again from the current text on every call, so an id holds only
 * while the text is unchanged.
 */
package app.core;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import java.util.List;

/** Offers each link of a text view to accessibility services as an item to click. */
public class LinkAccessibilityHelper extends ExploreByTouchHelper {
    private final TextView view;

    public LinkAccessibilityHelper(TextView view) {
        super(view);
        this.view = view;
    }

    /**
     * Text that is not Spanned has no links and gives an empty array, so no virtual views are
     * reported.
     */
    private ClickableSpan[] links() {
        CharSequence text = view.getText();
        return text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class) : new ClickableSpan[0];
    }

    @Override
    protected int getVirtualViewAt(float x, float y) {
        // Maps the touch point to a character offset and returns the first span whose
        // start-inclusive, end-exclusive range holds it; e.g. offset 8 misses a span over 3..8 but
        // hits one over 8..12.
        int offset = view.getOffsetForPosition(x, y);
        ClickableSpan[] links = links();
        for (int i = 0; i < links.length; i++) {
            Spanned text = (Spanned) view.getText();
            if (text.getSpanStart(links[i]) <= offset && offset < text.getSpanEnd(links[i])) {
                return i;
            }
        }
        return INVALID_ID;
    }

    @Override
    protected void getVisibleVirtualViews(List<Integer> ids) {
        for (int i = 0; i < links().length; i++) {
            ids.add(i);
        }
    }

    @Override
    protected void onPopulateNodeForVirtualView(int id, AccessibilityNodeInfoCompat node) {
        Spanned text = (Spanned) view.getText();
        node.setText(text.subSequence(text.getSpanStart(links()[id]), text.getSpanEnd(links()[id])));
        node.addAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
        // Each node's bounds cover the whole view, and the 1-pixel minimum gives it non-empty
        // bounds even before layout gives the view a size.
        node.setBoundsInParent(new Rect(0, 0, Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1)));
    }

    @Override
    protected boolean onPerformActionForVirtualView(int id, int action, Bundle arguments) {
        if (action == AccessibilityNodeInfoCompat.ACTION_CLICK) {
            links()[id].onClick(view);
        }
        // Only clicks are handled; returning false for other actions reports them as not
        // performed.
        return action == AccessibilityNodeInfoCompat.ACTION_CLICK;
    }
}
