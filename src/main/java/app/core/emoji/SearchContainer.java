package app.core.emoji;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torvarix.R;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** A search panel's view: a query field and the results that match it as it is typed; a tap on a result picks it. */
public abstract class SearchContainer extends LinearLayout {
    public final EditText query;
    private final LinearLayout results;
    SearchPanel panel;

    protected SearchContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        query = new EditText(context);
        query.setHint(R.string.search_hint);
        query.setSingleLine();
        addView(query);
        results = new LinearLayout(context);
        results.setOrientation(VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(results);
        addView(scroll);
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Each edit rebuilds the list from the whole text, so a paste or a deletion lists
                // the same results as typing would.
                show(text.toString());
            }
        });
    }

    /** Puts the results for the (lower-case) query in: each result's label and the text a pick of it hands on. */
    protected abstract void search(String query, Map<String, String> results);

    void show(String text) {
        // The old rows go first; without this, each keystroke would stack its results under the
        // last ones.
        results.removeAllViews();
        // LinkedHashMap keeps the order that search puts results in. A label put twice keeps its
        // first place but takes the later text.
        Map<String, String> found = new LinkedHashMap<>();
        // For example, "  Smile " is searched as "smile". Locale.ROOT keeps the lower-casing the
        // same whatever the device's language.
        search(text.trim().toLowerCase(Locale.ROOT), found);
        for (Map.Entry<String, String> result : found.entrySet()) {
            TextView row = new TextView(getContext());
            row.setText(result.getKey());
            row.setTextSize(18);
            row.setPadding(24, 16, 24, 16);
            // panel is the SearchPanel built with this container; it closes itself and then hands
            // on the value.
            row.setOnClickListener(view -> panel.onPicked(result.getValue()));
            results.addView(row);
        }
    }
}
