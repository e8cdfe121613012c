package app.core.util;

import android.util.Patterns;

import java.util.ArrayList;
import java.util.regex.Matcher;

/** Finds the web addresses in a text. */
public final class LinkTextUtil {
    private LinkTextUtil() {
    }

    /** @return the text's first web address, or null when it has none. */
    public static String findFirstUrl(String text) {
        ArrayList<String> urls = findAllUrls(text);
        return urls.isEmpty() ? null : urls.get(0);
    }

    /** @return the text's web addresses in order; none for a null text. */
    public static ArrayList<String> findAllUrls(String text) {
        ArrayList<String> urls = new ArrayList<>();
        if (text != null) {
            // Android's pattern also matches bare domains such as "example.com", with no scheme.
            Matcher matcher = Patterns.WEB_URL.matcher(text);
            while (matcher.find()) {
                // Matches do not overlap; each is the address as written in the text.
                urls.add(matcher.group());
            }
        }
        return urls;
    }
}
