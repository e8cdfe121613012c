/*
 * Handles a click on a settings preference by calling yo.clearWALogs, then shows the new cache
 * size in megabytes as the preference's summary and a short toast built from the "done" string.
 */
package m;

import android.preference.Preference;
import android.widget.Toast;

import com.torvarix.yo.yo;
import com.torvarix.youbasha.ui.YoSettings.BasePreferenceActivity;

import java.util.Objects;

public final class A_Clear implements Preference.OnPreferenceClickListener {
    /**
     * Stored as Object even though the constructor takes a BasePreferenceActivity, so the concrete
     * screen type is only checked when the click is handled.
     */
    public final Object activity;
    public final int index;

    public A_Clear(BasePreferenceActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The cast throws ClassCastException unless the stored activity is a YoSettings
        // Assem_Clear screen.
        com.torvarix.youbasha.ui.YoSettings.Assem_Clear clear = (com.torvarix.youbasha.ui.YoSettings.Assem_Clear) activity;
        Objects.requireNonNull(clear);
        yo.clearWALogs();
        // The summary is the cache size read after clearing, so if getCacheSize() returns 12 the
        // preference shows "12 MB".
        preference.setSummary(clear.getCacheSize() + " MB");
        Toast.makeText(clear, yo.getString("done"), Toast.LENGTH_SHORT).show();
        // Returning false reports the click as not handled, so Android's default preference click
        // processing still runs.
        return false;
    }
}
