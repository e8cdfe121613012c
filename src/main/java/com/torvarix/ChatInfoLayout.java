package com.torvarix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/** An info screen: the header (photo, name, push name, badge) collapses into the toolbar as the list scrolls. */
public class ChatInfoLayout extends FrameLayout {
    private TextView title;
    private TextView pushName;
    private View verified;
    private View headerBlock;
    private View toolbar;

    public ChatInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call this once the children exist and before any setter, since the setters use these views.
     */
    public void init() {
        title = findViewById(R.id.conversation_contact_name);
        pushName = findViewById(R.id.push_name);
        verified = findViewById(R.id.verified_badge);
        headerBlock = findViewById(R.id.header_block);
        toolbar = findViewById(R.id.toolbar);
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setTitleVerified(int level) {
        // Any level above 0 shows the badge. Zero or less hides it.
        verified.setVisibility(level > 0 ? VISIBLE : GONE);
    }

    /** @param name the push name, or null to hide it */
    public void setPushName(String name) {
        pushName.setText(name);
        // Hidden so an empty line takes no room under the name.
        pushName.setVisibility(name == null ? GONE : VISIBLE);
    }

    /** Keeps the name clear of the toolbar's menu. */
    public void setMenuWidths(int minWidth, int menuWidth) {
        // The larger of the two widths is kept free at the end: min 48 and menu 96 leave 96.
        title.setPaddingRelative(0, 0, Math.max(minWidth, menuWidth), 0);
    }

    /** The header follows the list's first row up until only the toolbar is left. */
    public void attachListViews(View header, View footer, View spacer, ListAdapter adapter) {
        ((ListView) findViewById(R.id.list)).setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // While the first row shows, the header follows its top. Once that row scrolls
                // off, the header is pushed fully up.
                int top = first == 0 && view.getChildCount() > 0 ? view.getChildAt(0).getTop() : -headerBlock.getHeight();
                // The header never moves above toolbar height minus header height, e.g. 56 − 300 =
                // −244, so the toolbar's strip stays.
                headerBlock.setTranslationY(Math.max(top, toolbar.getHeight() - headerBlock.getHeight()));
                // This undoes the header's shift on the toolbar.
                toolbar.setTranslationY(-headerBlock.getTranslationY());
            }
        });
    }
}
