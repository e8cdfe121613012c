package app.core;

import android.text.InputFilter;
import android.text.Spanned;

import com.torvarix.TextStatusComposerActivity;

/** Caps a status's text at 700, as the composer measures it; what does not fit is cut off and the limit is shown. */
public class StatusLengthFilter implements InputFilter {
    public static final int MAX_LENGTH = 700;
    private final TextStatusComposerActivity activity;

    public StatusLengthFilter(TextStatusComposerActivity activity) {
        this.activity = activity;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // This is the measure of the text kept outside the replaced range. A dest of 10 chars
        // replacing 2 to 4 measures 0 to 2 plus 4 to 10.
        int kept = TextStatusComposerActivity.measureTextOffset(dest, 0, dstart)
                + TextStatusComposerActivity.measureTextOffset(dest, dend, dest.length());
        if (kept + TextStatusComposerActivity.measureTextOffset(source, start, end) <= MAX_LENGTH) {
            // Returning null accepts the source unchanged.
            return null;
        }
        // Whole characters only: an emoji is never cut in half.
        int fit = start;
        while (fit < end) {
            // Stepping by code point keeps surrogate pairs together; next > end stops a pair split
            // at the end.
            int next = fit + Character.charCount(Character.codePointAt(source, fit));
            if (next > end || kept + TextStatusComposerActivity.measureTextOffset(source, start, next) > MAX_LENGTH) {
                break;
            }
            fit = next;
        }
        // The notice is shown even when nothing fits and an empty text is returned.
        TextStatusComposerActivity.showCharacterLimitExceeded(activity);
        return source.subSequence(start, fit);
    }
}
