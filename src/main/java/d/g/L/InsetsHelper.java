package d.g.L;

import android.graphics.Rect;
import android.view.View;

/** The system bars over a preview page: their insets, and hiding them while a video plays (a touch brings them back). */
public class InsetsHelper {
    public Rect insets = new Rect();
    private final View view;

    public InsetsHelper(View view) {
        this.view = view;
    }

    public void hide() {
        // The system clears these flags on the next touch, so hide() must be called again to hide
        // the bars after that.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
