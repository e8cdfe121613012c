/*
 * Click listener whose only work is building an intent with BaseSettingsActivity.createIntent and
 * starting it from the stored AllSettings activity.
 */
package m;

import android.view.View;

import com.torvarix.youbasha.ui.YoSettings.AllSettings;
import com.torvarix.youbasha.ui.YoSettings.BaseSettingsActivity;

import java.util.Objects;

/**
 * Click handler that opens the YoSettings Assem_Clear screen.
 */
public final class Abo_Saleh_Clear implements View.OnClickListener {
    public final int index;
    public final AllSettings settings;
    public final View view;

    public Abo_Saleh_Clear(AllSettings allSettings, View view, int index) {
        this.index = index;
        this.settings = allSettings;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        AllSettings allSettings = settings;
        // The view given to the constructor goes to createIntent, not the view passed to onClick.
        View view = this.view;
        // Fails with NullPointerException before the intent is built if no AllSettings instance
        // was supplied.
        Objects.requireNonNull(allSettings);
        allSettings.startActivity(BaseSettingsActivity.createIntent(view, allSettings, com.torvarix.youbasha.ui.YoSettings.Assem_Clear.class));
    }
}
