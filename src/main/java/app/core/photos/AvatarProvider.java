/*
 * Decodes drawable resources into bitmaps with the context that ContextHolder holds, and one
 * shared instance serves every caller.
 */
package app.core.photos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.core.system.ContextHolder;

/** The default avatars, as bitmaps. */
public class AvatarProvider {
    private static final AvatarProvider instance = new AvatarProvider();

    public static AvatarProvider getInstance() {
        return instance;
    }

    public Bitmap getBitmap(int drawableRes) {
        // Each call decodes a new bitmap, and nothing is cached here.
        return BitmapFactory.decodeResource(ContextHolder.getInstance().context.getResources(), drawableRes);
    }
}
