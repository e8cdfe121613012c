package app.core.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.IOException;
import java.util.ArrayDeque;

import app.core.platform.PlatformServices;
import app.core.status.playback.header.AdImageCallback;
import app.core.util.Log;

/** The ads' images (advertisers' pictures, image ads), downloaded from the ad server on a loader thread and kept by key. */
public class BitmapCache {
    public static BitmapCache instance;
    public final AdStorage adStorage = new AdStorage();
    /**
     * The limit is 32 entries, counted per image rather than by bytes, because sizeOf is not
     * overridden.
     */
    private final LruCache<String, Bitmap> bitmaps = new LruCache<>(32);

    /**
     * The platform services and the scheduler are not kept.
     */
    public BitmapCache(PlatformServices platformServices, Scheduler scheduler) {
    }

    /** An image is kept under its address, so each is fetched once. */
    public static class AdStorage {
        public String getImageKey(StatusAdInfo ad) {
            // The key is the advertiser's picture address, so every ad of one advertiser shares a
            // single cached image.
            return ad.advertiser.profilePicture;
        }
    }

    /** Shows the image at the address in the view, sized (0: as it is) and with round corners, then tells the callback. */
    public class DisplayRequest {
        final String url;
        final String key;
        final ImageView view;
        final int size;
        final float radius;
        final AdImageCallback callback;

        public DisplayRequest(String url, String key, ImageView view, int size, float radius, AdImageCallback callback) {
            this.url = url;
            this.key = key;
            this.view = view;
            this.size = size;
            this.radius = radius;
            this.callback = callback;
        }

        /** @return the image, from the cache or downloaded; null when it cannot be had. */
        Bitmap fetch() {
            // This runs on the loader thread and blocks while downloading.
            Bitmap bitmap = bitmaps.get(key);
            if (bitmap == null) {
                try {
                    byte[] bytes = AdServer.getInstance().download(url);
                    // decodeByteArray returns null for bytes that are not an image; nothing is
                    // cached then.
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } catch (IOException e) {
                    Log.w("StatusAdBitmapCache/download failed " + e.getMessage());
                }
                if (bitmap != null && size > 0) {
                    // The image is scaled to a size-by-size square before caching. A later request
                    // with the same key gets the cached copy as it is, whatever its own size.
                    bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
                }
                if (bitmap != null) {
                    // Failures are not cached, so a later request for the key downloads again.
                    bitmaps.put(key, bitmap);
                }
            }
            return bitmap;
        }

        void display(Bitmap bitmap) {
            // With a null bitmap the view keeps what it showed, but the callback still hears, with
            // null.
            if (bitmap != null) {
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
                drawable.setCornerRadius(radius);
                view.setImageDrawable(drawable);
            }
            if (callback != null) {
                callback.onImageLoaded(view, bitmap);
            }
        }
    }

    /** Loads one fragment's requests in turn on its own thread. */
    public class BitmapLoader {
        public LoaderThread loaderThread;
        public final ArrayDeque<DisplayRequest> pending = new ArrayDeque<>();

        public void load(DisplayRequest request) {
            synchronized (pending) {
                // notifyAll wakes the loader thread if it waits on an empty queue.
                pending.add(request);
                pending.notifyAll();
            }
            // This check is made outside the lock, so load must be called from one thread;
            // otherwise two loader threads could start. Once set, the field is never cleared here.
            if (loaderThread == null) {
                loaderThread = new LoaderThread(this);
                loaderThread.start();
            }
        }
    }

    /** Fetches a loader's requests in turn and shows each on the main thread, until cancelled. */
    public static class LoaderThread extends Thread {
        /**
         * This field is volatile because another thread sets it, while both the loop and the
         * posted display read it.
         */
        public volatile boolean cancelled;
        private final BitmapLoader loader;

        LoaderThread(BitmapLoader loader) {
            super("StatusAdBitmapLoader");
            this.loader = loader;
        }

        @Override
        public void run() {
            // Setting cancelled does not wake a thread waiting on an empty queue. The thread stops
            // after its next request, or on an interrupt.
            while (!cancelled) {
                DisplayRequest request;
                synchronized (loader.pending) {
                    while (loader.pending.isEmpty()) {
                        try {
                            loader.pending.wait();
                        } catch (InterruptedException e) {
                            // An interrupt ends the thread, leaving any queued requests unfetched.
                            return;
                        }
                    }
                    request = loader.pending.poll();
                }
                Bitmap bitmap = request.fetch();
                request.view.post(() -> {
                    // This is checked again on the main thread, so a result that finishes after
                    // cancelling is not shown.
                    if (!cancelled) {
                        request.display(bitmap);
                    }
                });
            }
        }
    }
}
