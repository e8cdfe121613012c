/*
 * Builds an image ad's view: an ImageView that fits the image centred, with the bitmap fetched by
 * the page's loader from the ad's image URL. Playing and pausing come from PlayableAdPage.
 */
package app.core.status.playback.page;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.torvarix.status.playback.fragment.StatusPlaybackBaseFragment;

import app.core.ads.BitmapCache;
import app.core.ads.ImageAdInfo;
import app.core.ads.StatusAdInfo;

/** An image ad's page: the image, downloaded through the page's loader. */
public class ImageAdPage extends PlayableAdPage {
    public ImageAdPage(StatusAdInfo ad, BitmapCache.BitmapLoader loader, StatusPlaybackBaseFragment.PlaybackCallback callback) {
        super(ad, loader, callback);
    }

    @Override
    protected View createView(Context context) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The ad must be an ImageAdInfo, or this cast throws ClassCastException when the view is
        // built.
        String url = ((ImageAdInfo) ad).imageUrl;
        loader.load(BitmapCache.instance.new DisplayRequest(url, url, image, 0, 0, null));
        return image;
    }
}
