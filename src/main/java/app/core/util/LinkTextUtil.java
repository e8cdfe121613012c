package app.core.util;

import android.util.Patterns;

import java.util.regex.Matcher;

/** Finds links in text. */
public final class LinkTextUtil {
    private LinkTextUtil() {
    }

    /** @return the first web link in the text, or null. */
    public static String findFirstUrl(String text) {
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        return matcher.find() ? matcher.group() : null;
    }
}
