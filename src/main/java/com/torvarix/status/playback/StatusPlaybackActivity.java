/*
 * Shows a single status ad page, created from the intent's ad extra on a fresh start and restored
 * by the fragment manager after re-creation. Once creation finishes, the page is told it is
 * selected at position, which defaults to 0. Going forward from that ad finishes the screen, and
 * each shown ad is reported to the ad server.
 */
package com.torvarix.status.playback;

import android.os.Bundle;

import com.torvarix.status.playback.fragment.StatusPlaybackAdFragment;
import com.torvarix.status.playback.fragment.StatusPlaybackBaseFragment;
import com.torvarix.status.playback.fragment.StatusPlaybackFragment;

import app.core.BaseActivity;
import app.core.ads.AdServer;
import app.core.ads.StatusAdInfo;

/** The status playback screen for a status ad (Parcelable extra "ad"): one page; going on from it closes the screen. */
public class StatusPlaybackActivity extends BaseActivity implements StatusPlaybackFragment.PlaybackHost {
    /** The position of the page shown. */
    public int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start, because after re-creation the fragment manager re-adds the saved
        // page and adding here would stack a second one.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putParcelable("ad", getIntent().getParcelableExtra("ad"));
            StatusPlaybackAdFragment page = new StatusPlaybackAdFragment();
            page.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        }
    }

    /**
     * Runs after onStart, by which time the add committed in onCreate has been executed, so the
     * page lookup finds it.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ((StatusPlaybackBaseFragment) getSupportFragmentManager().findFragmentById(android.R.id.content)).onPageSelected(position);
    }

    @Override
    public boolean navigate(String id, boolean next, int x, int y) {
        StatusPlaybackBaseFragment page = (StatusPlaybackBaseFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Only a forward move from the shown ad, matched by its id, is handled; a backward move or
        // another id returns false.
        if (!next || !page.getAdId().equals(id)) {
            return false;
        }
        // There is no later page, so moving past the ad closes the screen.
        finish();
        return true;
    }

    @Override
    public void onAdShown(StatusAdInfo ad) {
        // Reports the shown ad's id to the shared ad server instance.
        AdServer.getInstance().onAdShown(ad.id);
    }

    @Override
    public int getPosition() {
        return position;
    }
}
