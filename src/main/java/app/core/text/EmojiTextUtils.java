package app.core.text;

import java.text.Normalizer;

/** Text measures that count an emoji, like any other character, once. */
public final class EmojiTextUtils {
    private EmojiTextUtils() {
    }

    /** @return the characters (code points) between start and end. */
    public static int measure(CharSequence text, int start, int end) {
        // A surrogate pair counts once: an emoji of two chars measures 1, where length() gives 2.
        return Character.codePointCount(text, start, end);
    }

    /** @return the text in Unicode's composed form, as it is sent. */
    public static String normalize(String text) {
        // In NFC an "e" followed by a combining accent becomes the single character "é".
        return Normalizer.normalize(text, Normalizer.Form.NFC);
    }
}
