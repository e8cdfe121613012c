/*
 * A single shared holder for the application context, which the other helpers read.
 */
package app.core.system;

import android.content.ContentResolver;
import android.content.Context;

/** The application context, set when the app starts. */
public class ContextHolder {
    private static final ContextHolder instance = new ContextHolder();
    public Context context;

    public static ContextHolder getInstance() {
        return instance;
    }

    public ContentResolver getContentResolver() {
        // Throws NullPointerException if it is called before the context is set.
        return context.getContentResolver();
    }
}
