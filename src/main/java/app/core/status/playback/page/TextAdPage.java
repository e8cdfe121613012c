/*
 * Builds a text ad's view: a TextView that shows the ad's text in white at 24 sp, centred in the
 * page. Playing and pausing come from PlayableAdPage, and AdPageView.attach calls createView.
 */
package app.core.status.playback.page;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.torvarix.status.playback.fragment.StatusPlaybackBaseFragment;

import app.core.ads.BitmapCache;
import app.core.ads.StatusAdInfo;
import app.core.ads.TextAdInfo;

/** A text ad's page: its text, large and white, in the middle of the page. */
public class TextAdPage extends PlayableAdPage {
    public TextAdPage(StatusAdInfo ad, BitmapCache.BitmapLoader loader, StatusPlaybackBaseFragment.PlaybackCallback callback) {
        super(ad, loader, callback);
    }

    @Override
    protected View createView(Context context) {
        TextView text = new TextView(context);
        // The ad must be a TextAdInfo, or this cast fails when the view is built.
        text.setText(((TextAdInfo) ad).text);
        text.setTextColor(Color.WHITE);
        text.setTextSize(24);
        text.setGravity(Gravity.CENTER);
        return text;
    }
}
