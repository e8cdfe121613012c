/*
 * Highlights every case-insensitive occurrence of each search term by adding background-colour
 * spans, finding matches in a lower-cased copy of the text.
 */
package app.core.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;

import androidx.core.content.ContextCompat;

import app.core.system.locale.SettingsStore;

import com.torvarix.R;

import java.util.List;

/** Marks search terms in a text. */
public final class RichTextFormatter {
    private RichTextFormatter() {
    }

    /** @return the text with each term (in any case) highlighted: a SpannableStringBuilder given is marked and returned. */
    public static CharSequence highlightTerms(Context context, CharSequence text, List<String> terms, SettingsStore strings) {
        if (text == null || terms == null || terms.isEmpty()) {
            return text;
        }
        SpannableStringBuilder marked = text instanceof SpannableStringBuilder ? (SpannableStringBuilder) text : new SpannableStringBuilder(text);
        String lower = text.toString().toLowerCase(strings.getLocale());
        for (String term : terms) {
            String lowerTerm = term.toLowerCase(strings.getLocale());
            // The search resumes at the end of each match, so matches never overlap: the term "aa"
            // in "aaaa" marks 0-2 and 2-4. An empty term is skipped, since indexOf would keep
            // returning the same index and the loop would never end.
            for (int at = lower.indexOf(lowerTerm); at >= 0 && !lowerTerm.isEmpty(); at = lower.indexOf(lowerTerm, at + lowerTerm.length())) {
                // Each match gets its own span object, because one span instance can cover only
                // one range of the text.
                marked.setSpan(new BackgroundColorSpan(ContextCompat.getColor(context, R.color.search_highlight)), at, at + lowerTerm.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return marked;
    }
}
