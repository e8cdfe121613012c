package app.core;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import java.util.List;

/** Offers each link of a text view to accessibility services as a clickable item. */
public class LinkAccessibilityHelper extends ExploreByTouchHelper {
    private final TextView view;

    public LinkAccessibilityHelper(TextView view) {
        super(view);
        this.view = view;
    }

    private ClickableSpan[] links() {
        CharSequence text = view.getText();
        return text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class) : new ClickableSpan[0];
    }

    @Override
    protected int getVirtualViewAt(float x, float y) {
        Layout layout = view.getLayout();
        if (layout == null) {
            return INVALID_ID;
        }
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical((int) y - view.getTotalPaddingTop()), x - view.getTotalPaddingLeft());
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
        ClickableSpan link = links()[id];
        node.setText(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)));
        node.addAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
        Rect bounds = new Rect();
        Layout layout = view.getLayout();
        if (layout != null) {
            layout.getLineBounds(layout.getLineForOffset(text.getSpanStart(link)), bounds);
        }
        bounds.set(bounds.left, bounds.top, Math.max(bounds.right, 1), Math.max(bounds.bottom, 1));
        node.setBoundsInParent(bounds);
    }

    @Override
    protected boolean onPerformActionForVirtualView(int id, int action, Bundle arguments) {
        if (action != AccessibilityNodeInfoCompat.ACTION_CLICK) {
            return false;
        }
        links()[id].onClick(view);
        return true;
    }
}
