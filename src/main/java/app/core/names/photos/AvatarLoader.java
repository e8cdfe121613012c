package app.core.names.photos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import app.core.contacts.ContactJid;
import app.core.server.ChatServer;
import app.core.util.AsyncExecutor;

import java.util.Map;
import java.util.WeakHashMap;

/** Loads the profile photos that the chat server holds. */
public class AvatarLoader {
    private static final AvatarLoader instance = new AvatarLoader();

    public static AvatarLoader getInstance() {
        return instance;
    }

    public Loader createLoader(Context context) {
        return new Loader();
    }

    /** Off the main thread: the contact's photo scaled to px square (as it is for px 0), or null when it has none. */
    public Bitmap loadBitmap(ContactJid contact, int px, float cornerRadius, boolean fromCache) {
        byte[] bytes = ChatServer.getInstance().getPhoto(contact.getJid());
        Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // A px of 96 gives a 96×96 bitmap, stretched if the photo is not square.
        return bitmap == null || px <= 0 ? bitmap : Bitmap.createScaledBitmap(bitmap, px, px, true);
    }

    /** Binds photos to the views of one screen until stopped. */
    public class Loader {
        private boolean stopped;

        public void stop() {
            stopped = true;
        }

        /**
         * Weak keys let dropped views be collected; each view keeps only its latest request.
         */
        private final Map<ImageView, ContactJid> requests = new WeakHashMap<>();

        /** Shows the contact's photo in the view once loaded off the main thread; none, or no contact, leaves it empty. */
        public void bind(ContactJid contact, ImageView view, boolean round) {
            // Clears first, so a reused view does not show the previous contact's photo while
            // loading.
            view.setImageDrawable(null);
            requests.put(view, contact);
            if (contact == null) {
                return;
            }
            // getWidth() is 0 before layout, which loads the photo at full size.
            int px = view.getWidth();
            AsyncExecutor.getInstance().execute(() -> {
                // For a round view, the corner radius is half the width.
                Bitmap bitmap = loadBitmap(contact, px, round ? px / 2f : 0, true);
                // Views are only touched on the main thread.
                new Handler(Looper.getMainLooper()).post(() -> {
                    // Compares by identity. A rebind of the view to another contact drops this
                    // older load, and stop() drops all pending loads.
                    if (!stopped && bitmap != null && requests.get(view) == contact) {
                        view.setImageBitmap(bitmap);
                    }
                });
            });
        }
    }
}
