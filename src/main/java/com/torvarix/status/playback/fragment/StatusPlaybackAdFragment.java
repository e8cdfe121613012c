/*
 * Shows one status ad inside the status playback screen and routes the playback lifecycle to an ad
 * page. onCreate reads the StatusAdInfo from the "ad" argument and creates a bitmap loader.
 * getPage lazily builds an image, video or text page from the ad's runtime type and attaches it
 * through the AdPresenter; later lifecycle and pager callbacks forward to that presenter and page.
 * The pause state combines the paused flag with dialogShowing, which the hide, identity and report
 * dialogs set through onDialogDismissed, and the loader thread is stopped in onDestroy.
 */
package com.torvarix.status.playback.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.torvarix.R;
import com.torvarix.StatusAdsHideAdDialogFragment;
import com.torvarix.StatusAdsIdentityDialogFragment;
import com.torvarix.StatusAdsReportAdReasonDialogFragment;
import com.torvarix.TextEmojiLabel;
import com.torvarix.status.playback.StatusPlaybackActivity;
import com.torvarix.yo.yo;
import app.core.util.Log;

import app.support.builder.outline.Outlined;
import app.core.ads.BitmapCache;
import app.core.ads.ImageAdInfo;
import app.core.ads.Scheduler;
import app.core.settings.AppPreferences;
import app.core.ads.StatusAdInfo;
import app.core.ads.TextAdInfo;
import app.core.ads.VideoAdInfo;
import app.core.platform.PlatformServices;
import app.core.props.AbProps;
import app.core.props.Analytics;
import app.core.status.playback.header.AdImageCallback;
import app.core.status.playback.header.AvatarClickListener;
import app.core.status.playback.page.AdPage;
import app.core.status.playback.page.AdPageFactory;
import app.core.status.playback.page.AdPageView;
import app.core.status.playback.page.AdPresenter;
import app.core.status.playback.page.ImageAdPage;
import app.core.status.playback.page.PlayableAdPage;
import app.core.status.playback.page.TextAdPage;
import app.core.status.playback.page.VideoAdPage;
import app.core.system.locale.SettingsStore;
import app.core.ui.dialog.DialogHelper;
import app.core.util.Checks;

public class StatusPlaybackAdFragment extends StatusPlaybackBaseFragment implements StatusAdsHideAdDialogFragment.Listener, StatusAdsIdentityDialogFragment.Listener, StatusAdsReportAdReasonDialogFragment.Listener {
    /**
     * Read from the "ad" argument in onCreate; getPage, getAdId and both onViewCreated variants
     * check it before use.
     */
    public StatusAdInfo adInfo;
    /**
     * Null until getPage first runs, so the callbacks that read the field directly guard for null
     * or pass it on as it is.
     */
    public AdPage adPage;
    public BitmapCache.BitmapLoader bitmapLoader;
    public final BitmapCache bitmapCache;
    /**
     * Set only by onDialogDismissed and ORed into every pause decision, so an open dialog holds
     * playback.
     */
    public boolean dialogShowing;
    public final AdPageFactory adPageFactory;
    public final AdPresenter adPresenter;
    public final AbProps abProps = AbProps.getInstance();
    public final AppPreferences sharedPrefs = AppPreferences.getInstance();

    public StatusPlaybackAdFragment() {
        // the bitmap cache is a lazily created shared instance
        if (BitmapCache.instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating a cache.
            synchronized (BitmapCache.class) {
                if (BitmapCache.instance == null) {
                    BitmapCache.instance = new BitmapCache(PlatformServices.getInstance(), Scheduler.getInstance());
                }
            }
        }
        this.bitmapCache = BitmapCache.instance;
        this.adPageFactory = AdPageFactory.getInstance();
        // Each fragment gets its own presenter, while the bitmap cache is shared.
        this.adPresenter = new AdPresenter();
    }

    /**
     * Turns the page's next and previous gestures into host navigation for this ad's id.
     */
    private class AdPlaybackCallback extends StatusPlaybackBaseFragment.PlaybackCallback {
        public AdPlaybackCallback(StatusAdInfo statusAdInfo) {
            super();
        }

        @Override // com.torvarix.status.playback.fragment.StatusPlaybackBaseFragment.PlaybackCallback
        public boolean onPageNext(int x, int y) {
            StatusPlaybackAdFragment statusPlaybackAdFragment = StatusPlaybackAdFragment.this;
            StatusPlaybackFragment.PlaybackHost host = statusPlaybackAdFragment.getPlaybackHost();
            // Navigates forward (true) from this ad; with no host attached it returns false and
            // nothing moves.
            return host != null && host.navigate(statusPlaybackAdFragment.getAdId(), true, x, y);
        }

        @Override // com.torvarix.status.playback.fragment.StatusPlaybackBaseFragment.PlaybackCallback
        public boolean onPagePrevious(int x, int y) {
            StatusPlaybackAdFragment statusPlaybackAdFragment = StatusPlaybackAdFragment.this;
            StatusPlaybackFragment.PlaybackHost host = statusPlaybackAdFragment.getPlaybackHost();
            return host != null && host.navigate(statusPlaybackAdFragment.getAdId(), false, x, y);
        }

        @Override // com.torvarix.status.playback.fragment.StatusPlaybackBaseFragment.PlaybackCallback
        public void onPageStart() {
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // getPage builds the page if it does not exist yet, so a configuration change can be its
        // first creation.
        getPage().onConfigurationChanged();
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        BitmapCache bitmapCache = this.bitmapCache;
        // The loader is tied to this fragment and is stopped and dropped in onDestroy.
        this.bitmapLoader = bitmapCache.new BitmapLoader();
        Bundle arguments = getArguments();
        Checks.checkNotNull(arguments);
        this.adInfo = (StatusAdInfo) arguments.getParcelable("ad");
        Checks.checkNotNull(this.adInfo);
    }

    @Override // com.torvarix.status.playback.fragment.StatusPlaybackBaseFragment
    public void onCreateOptionsMenu(Menu menu) {
        // These two ids are the ones onOptionsItemSelected maps to the hide and report dialogs.
        menu.add(0, R.id.menuitem_status_ad_hide_ad, 0, locale.getString(R.string.ads_menu_hide_ad));
        menu.add(0, R.id.menuitem_status_ad_report_ad, 0, locale.getString(R.string.ads_menu_report_ad));
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        super.onDestroy();
        BitmapCache.BitmapLoader bitmapLoader = this.bitmapLoader;
        // The loader thread is stopped and its pending requests cleared only if a thread was
        // started; the loader reference is dropped either way.
        if (bitmapLoader != null) {
            if (bitmapLoader.loaderThread != null) {
                Log.i("StatusAdBitmapCache/Loader stopping LoaderThread");
                BitmapCache.LoaderThread loaderThread = bitmapLoader.loaderThread;
                loaderThread.cancelled = true;
                loaderThread.interrupt();
                bitmapLoader.loaderThread = null;
                bitmapLoader.pending.clear();
            }
            this.bitmapLoader = null;
        }
    }

    @Override // java.lang.Object
    public String toString() {
        StatusAdInfo statusAdInfo = this.adInfo;
        // Falls back to a fixed label when called before onCreate has read the ad.
        return statusAdInfo != null ? statusAdInfo.id : "status-ad-unknown";
    }

    @Override // com.torvarix.status.playback.fragment.StatusPlaybackBaseFragment
    public void onPageProgress(int i) {
        // adPage may still be null here; the presenter receives it as it is.
        this.adPresenter.updateProgress(this.adPage, i);
    }

    @Override // com.torvarix.status.playback.fragment.StatusPlaybackBaseFragment
    public void onPageSelected(int i) {
        StatusPlaybackFragment.PlaybackHost host = getPlaybackHost();
        if (host != null) {
            // The host is told the ad was shown each time this page is selected, not only the
            // first time.
            host.onAdShown(this.adInfo);
        }
        this.adPresenter.onSelected(this.adPage, i);
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        // Uses position 0 when no host is attached.
        int position = getPlaybackHost() != null ? getPlaybackHost().getPosition() : 0;
        this.adPresenter.updateProgress(this.adPage, position);
        this.adPresenter.onActivated(this.adPage);
        AdPage adPage = this.adPage;
        // The page itself is resumed only when it is marked visible; the presenter still gets
        // progress and activation first.
        if (adPage != null && adPage.visible) {
            this.adPresenter.onResumed(adPage);
            adPage.resume();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onStart() {
        super.onStart();
        // onStart reports the page as resumed to the presenter, even before the visibility check
        // that onResume applies.
        this.adPresenter.onResumed(this.adPage);
    }

    @Override // androidx.fragment.app.Fragment
    public void onStop() {
        super.onStop();
        this.adPresenter.onStopped(this.adPage);
    }

    @Override // com.torvarix.status.playback.fragment.StatusPlaybackBaseFragment
    public void setVisibleRect(Rect rect) {
        AdPage adPage = this.adPage;
        if (adPage != null) {
            adPage.setVisibleRect(rect);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        StatusAdInfo statusAdInfo = this.adInfo;
        Checks.checkNotNull(statusAdInfo);
        ViewHolder views = getViewHolder();
        AvatarClickListener avatarClickListener = new AvatarClickListener(this, statusAdInfo);
        views.avatar.setOnClickListener(avatarClickListener);
        views.avatar.setContentDescription(statusAdInfo.advertiser.name);
        Context context = getContext();
        Checks.checkNotNull(context);
        Resources resources = context.getResources();
        // Loads the advertiser's profile picture into the avatar, sized by small_avatar_size, with
        // the radius passed through yo.setSQPC and a callback bound to this fragment; the image
        // key comes from the ad storage for this ad.
        BitmapCache.BitmapLoader bitmapLoader = this.bitmapLoader;
        ImageView avatar = views.avatar;
        int avatarSize = resources.getDimensionPixelSize(R.dimen.small_avatar_size);
        float avatarRadius = yo.setSQPC(resources.getDimension(R.dimen.small_avatar_radius));
        AdImageCallback callback = new AdImageCallback(this);
        Log.i(Outlined.joinToBuilder("StatusAdBitmapCache/displayProfileImage started for ad=", statusAdInfo, " imageView=", avatar, " size=")
                .append(avatarSize).append(" radius=").append(avatarRadius).append(" callback=").append(callback)
                .toString());
        BitmapCache bitmapCache = this.bitmapCache;
        bitmapLoader.load(bitmapCache.new DisplayRequest(statusAdInfo.advertiser.profilePicture, bitmapCache.adStorage.getImageKey(statusAdInfo), avatar, avatarSize, avatarRadius, callback));
        View rootView = getView();
        Analytics.getInstance();
        SettingsStore.getInstance();
        TextEmojiLabel textEmojiLabel = (TextEmojiLabel) rootView.findViewById(R.id.name);
        // The advertiser name is shown through the emoji-aware label, then redrawn.
        textEmojiLabel.setEmojiText(statusAdInfo.advertiser.name, null, false, 0);
        textEmojiLabel.refreshText();
        // The indicator is shown and hidden again around swapping in the page view, so it is only
        // visible while the page is built.
        views.loadingIndicator.setVisibility(View.VISIBLE);
        // A single ad has one progress segment; earlier segments are cleared.
        views.progressBar.setCount(1);
        views.progressBar.segments.clear();
        views.contentContainer.removeAllViews();
        // Replaces any existing content with the page view, creating the page on first use.
        views.contentContainer.addView(getPage().view);
        views.loadingIndicator.setVisibility(View.GONE);
    }

    @Override // com.torvarix.StatusAdsHideAdDialogFragment.Listener, com.torvarix.StatusAdsIdentityDialogFragment.Listener, com.torvarix.StatusAdsReportAdReasonDialogFragment.Listener
    public void onDialogDismissed(DialogFragment dialogFragment, boolean dialogShowing) {
        // The second argument carries the new dialog state. For example, a dialog opening while
        // playback runs gives paused = false || true = true, so the page pauses; a dismissal
        // reporting false with the base not paused gives false, so it plays.
        this.dialogShowing = dialogShowing;
        AdPage adPage = this.adPage;
        if (adPage != null) {
            adPage.setDialogShowing(dialogShowing);
        }
        AdPage currentPage = this.adPage;
        if (currentPage != null) {
            currentPage.paused = super.isPlaybackPaused() || this.dialogShowing;
            // The page is handled as a PlayableAdPage to call pause or play.
            PlayableAdPage playableAdPage = (PlayableAdPage) currentPage;
            if (playableAdPage.paused) {
                playableAdPage.pause();
            } else {
                playableAdPage.play();
            }
        }
    }

    @Override // com.torvarix.status.playback.fragment.StatusPlaybackBaseFragment
    public void onViewCreated() {
        super.onViewCreated();
        Checks.checkNotNull(this.adInfo);
        ViewHolder views = getViewHolder();
        // Resets the progress bar to its start with no progress provider each time the view is
        // bound.
        views.progressBar.setPosition(0);
        views.progressBar.setProgressProvider(null);
        AdPage page = getPage();
        // Controls are hidden but keep their layout space when the page has none.
        views.controls.setVisibility(page.hasControls() ? View.VISIBLE : View.INVISIBLE);
        View view = page.view;
        // The page view is re-added only when it is not already the first child, so rebinding does
        // not detach a view that is in place.
        if (views.contentContainer.getChildCount() == 0 || views.contentContainer.getChildAt(0) != view) {
            views.contentContainer.removeAllViews();
            views.contentContainer.addView(view);
        }
        Outlined.appendAndLog(Outlined.newBuilder("stAdsPlaybackFragment/view "), this.adInfo);
        views.subtitle.setVisibility(View.VISIBLE);
        views.subtitle.setText(locale.getString(R.string.sponsored));
        // The presenter is told the page is shown after its view is in the container and the
        // sponsored subtitle is set.
        this.adPresenter.onShown(page);
    }

    @Override // com.torvarix.status.playback.fragment.StatusPlaybackBaseFragment
    public void onPageActivated() {
        super.onPageActivated();
        this.adPresenter.onActivated(this.adPage);
    }

    @Override // com.torvarix.status.playback.fragment.StatusPlaybackBaseFragment
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        StatusPlaybackActivity statusPlaybackActivity = (StatusPlaybackActivity) getActivity();
        // Without an attached activity no dialog can be shown, so the item is reported as not
        // handled.
        if (statusPlaybackActivity == null) {
            return false;
        }
        int itemId = menuItem.getItemId();
        if (itemId == R.id.menuitem_status_ad_hide_ad) {
            // The hide dialog gets no arguments; only the report dialog receives the ad.
            DialogHelper.show(this, new StatusAdsHideAdDialogFragment());
        } else if (itemId == R.id.menuitem_status_ad_report_ad) {
            StatusAdInfo statusAdInfo = this.adInfo;
            StatusAdsReportAdReasonDialogFragment statusAdsReportAdReasonDialogFragment = new StatusAdsReportAdReasonDialogFragment();
            Bundle bundle = new Bundle();
            // The report dialog gets the same ad under the "ad" key that this fragment reads in onCreate.
            bundle.putParcelable("ad", statusAdInfo);
            statusAdsReportAdReasonDialogFragment.setArguments(bundle);
            DialogHelper.show(this, statusAdsReportAdReasonDialogFragment);
        }
        // Returns true for any item id once an activity exists, including ids it does not handle.
        return true;
    }

    public AdPage getPage() {
        Checks.checkNotNull(this.adInfo);
        ViewHolder views = getViewHolder();
        // The page is built once and cached; later calls return the same instance.
        if (this.adPage == null) {
            StatusAdInfo statusAdInfo = this.adInfo;
            BitmapCache.BitmapLoader bitmapLoader = this.bitmapLoader;
            AdPlaybackCallback callback = new AdPlaybackCallback(statusAdInfo);
            AdPageView page;
            // The page type follows the ad's runtime class, checked in the order image, video,
            // text; any other class throws IllegalStateException.
            if (statusAdInfo instanceof ImageAdInfo) {
                page = new ImageAdPage(statusAdInfo, bitmapLoader, callback);
            } else if (statusAdInfo instanceof VideoAdInfo) {
                page = new VideoAdPage(statusAdInfo, bitmapLoader, callback);
            } else {
                if (!(statusAdInfo instanceof TextAdInfo)) {
                    throw new IllegalStateException("Unknown statusAdInfo instance, could not create instance of StatusPlaybackPageAd");
                }
                page = new TextAdPage(statusAdInfo, bitmapLoader, callback);
            }
            // Attaches the page to the content container, passing whether the fragment is
            // currently resumed along with the playback options and listener.
            this.adPresenter.attach(page, views.contentContainer, isResumed(), this.playbackOptions, this.playbackListener);
            this.adPage = page;
        }
        return this.adPage;
    }

    @Override // com.torvarix.status.playback.fragment.StatusPlaybackBaseFragment
    public boolean isPageReady() {
        // Asking for readiness creates the page if it does not exist yet.
        return getPage().isReady();
    }

    @Override // com.torvarix.status.playback.fragment.StatusPlaybackBaseFragment
    public boolean isPlaybackPaused() {
        // Paused by either source, e.g. paused false with a dialog open gives true.
        return this.paused || this.dialogShowing;
    }

    @Override // com.torvarix.status.playback.fragment.StatusPlaybackBaseFragment
    public void updatePlaybackState() {
        AdPage adPage = this.adPage;
        if (adPage != null) {
            // Same pause rule as onDialogDismissed, here using the paused field directly: paused
            // or dialog showing pauses the page, otherwise it plays.
            adPage.paused = this.paused || this.dialogShowing;
            PlayableAdPage playableAdPage = (PlayableAdPage) adPage;
            if (playableAdPage.paused) {
                playableAdPage.pause();
            } else {
                playableAdPage.play();
            }
        }
    }

    @Override // com.torvarix.status.playback.fragment.StatusPlaybackBaseFragment
    public String getAdId() {
        StatusAdInfo statusAdInfo = this.adInfo;
        // Used by navigation as the id of the current page, so adInfo must already be read.
        Checks.checkNotNull(statusAdInfo);
        return statusAdInfo.id;
    }
}
