/*
 * Shows a string-resource toast through one shared instance, using the context ContextHolder holds
 * rather than any caller's context.
 */
package d.g.t;

import android.widget.Toast;

import app.core.system.ContextHolder;

/** Shows toasts. */
public class ToastHelper {
    private static final ToastHelper instance = new ToastHelper();

    public static ToastHelper getInstance() {
        return instance;
    }

    public void show(int resId, int duration) {
        Toast.makeText(ContextHolder.getInstance().context, resId, duration).show();
    }
}
