package com.QuareNor.ToolsApss;

import android.content.Context;

/** Resource lookups by name. */
public final class Tools {
    private Tools() {
    }

    /** The id of the app's resource of this name and type; 0 when there is none. */
    public static int getID(String name, String type, Context context) {
        // Only the app's own package is searched, so another package's resources give 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
