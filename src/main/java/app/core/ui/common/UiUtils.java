package app.core.ui.common;

import android.app.Activity;
import android.text.format.Formatter;
import android.widget.Toast;

import app.core.system.ContextHolder;
import app.core.system.locale.SettingsStore;

import d.g.t.ToastHelper;

/** Small helpers of the screens. */
public final class UiUtils {
    private UiUtils() {
    }

    /** @return the size in the locale's units ("1.5 MB"). */
    public static String formatFileSize(SettingsStore strings, long bytes) {
        return Formatter.formatFileSize(ContextHolder.getInstance().context, bytes);
    }

    /** A short toast of the text over the activity. */
    public static void showToast(Activity activity, ToastHelper toaster, String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
