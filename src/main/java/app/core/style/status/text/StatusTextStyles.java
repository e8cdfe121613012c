package app.core.style.status.text;

import android.content.Context;
import android.graphics.Typeface;

/** The background colours and fonts a text status can take; the composer's colour and font names follow their order. */
public final class StatusTextStyles {
    public static final int[] backgroundColors = {0xFFBB3385, 0xFF788A25, 0xFFC9B35B, 0xFF950015, 0xFFBB8983, 0xFFFED33C,
            0xFFC9B93B, 0xFFD0C0E5, 0xFF8F3E97, 0xFFFFA194, 0xFF50C878, 0xFFFE6F5E, 0xFF38B0DE, 0xFF73C2FB, 0xFF695F62,
            0xFF859FAF, 0xFF6FB7E0, 0xFF803790, 0xFF83D0C6, 0xFF123447, 0xFF8DA8CC};
    /**
     * 0 and 1 are the platform's sans-serif and serif; 2 to 4 load from FONT_FILES at index
     * fontStyle - 2.
     */
    public static final int[] fontStyles = {0, 1, 2, 3, 4};
    /** The font files of styles 2-4, in the app's assets. */
    private static final String[] FONT_FILES = {"fonts/bryndan_write.ttf", "fonts/norican.ttf", "fonts/oswald.ttf"};

    private StatusTextStyles() {
    }

    /** The colour before the first: a new status opens one step past it, on the first colour. */
    public static int defaultBackgroundColor() {
        // With 21 colours this is index 20, so one step forward lands on index 0.
        return backgroundColors[backgroundColors.length - 1];
    }

    /** @return the value's index in the array, or -1. */
    public static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public static Typeface getTypeface(Context context, int fontStyle) {
        switch (fontStyle) {
            case 0:
                return Typeface.SANS_SERIF;
            case 1:
                return Typeface.SERIF;
            default:
                // Styles 2-4 map to files 0-2; a style below 0 or above 4 indexes outside
                // FONT_FILES and throws. Each call creates a new typeface from the asset.
                return Typeface.createFromAsset(context.getAssets(), FONT_FILES[fontStyle - 2]);
        }
    }

    /** A status's text is sent as it was typed (trimmed and normalised by the composer). */
    public static String toStatusText(String text) {
        return text;
    }
}
