package d.g;

import android.content.Context;
import android.widget.Toast;

import app.core.ConversationFlags;

import com.torvarix.R;

/** Warns that a status takes only the first part of a longer video. */
public class TrimWarner {
    private static final TrimWarner instance = new TrimWarner();

    public static TrimWarner getInstance() {
        return instance;
    }

    public void show(Context context) {
        // Integer division drops the remainder, so a limit of 30500 ms shows as 30 seconds.
        long seconds = ConversationFlags.getInstance().getMaxVideoTrimMs() / 1000;
        Toast.makeText(context, context.getString(R.string.video_status_trim_warning, seconds), Toast.LENGTH_LONG).show();
    }
}
