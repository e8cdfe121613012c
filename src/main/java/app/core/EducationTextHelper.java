/*
 * Bolds the education row's title while keeping the typeface family already set on the view.
 */
package app.core;

import android.graphics.Typeface;
import android.widget.TextView;

/** Styles the education row's title. */
public final class EducationTextHelper {
    private EducationTextHelper() {
    }

    public static void setUpTitle(TextView title) {
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
    }
}
