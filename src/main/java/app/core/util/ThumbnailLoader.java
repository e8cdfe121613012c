package app.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import app.core.ThumbnailCallback;
import app.core.message.MessageRow;

/** Decodes a message's stored preview image off the main thread. */
public class ThumbnailLoader {
    private static final ThumbnailLoader instance = new ThumbnailLoader();

    public static ThumbnailLoader getInstance() {
        return instance;
    }

    /** Empties the view, then hands the callback the decoded image (null for none) on the main thread. */
    public void loadThumbnail(MessageRow message, ImageView view, ThumbnailCallback callback) {
        // Cleared first, so a reused view shows no earlier image while this one decodes.
        view.setImageDrawable(null);
        // The bytes are read now, on the calling thread, not when the task runs.
        byte[] bytes = message.thumbnail;
        Handler mainThread = new Handler(Looper.getMainLooper());
        AsyncExecutor.getInstance().execute(() -> {
            // Bytes that do not decode also give null.
            Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // The callback sets the view, not this method, and it always runs on the main thread.
            mainThread.post(() -> callback.onThumbnailLoaded(bitmap));
        });
    }
}
