package app.core;

import android.content.res.Resources;

/** The screen's metrics. */
public class ScreenMetrics {
    /**
     * The density is read once, when this instance is built, and is never updated.
     */
    public static final ScreenMetrics instance = new ScreenMetrics();
    /** Pixels per density-independent pixel. */
    public final float density = Resources.getSystem().getDisplayMetrics().density;
}
