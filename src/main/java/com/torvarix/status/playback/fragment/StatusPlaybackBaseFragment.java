/*
 * Base for one page of status playback: it inflates the shared page layout, gathers the page's
 * views into a ViewHolder in onViewCreated and wires the controls button to flip the paused flag,
 * relabel itself and call the subclass's updatePlaybackState. Subclasses fill in their content
 * through the no-argument onViewCreated hook, which runs only after the holder is filled, and
 * answer the abstract progress, selection, visible-area and readiness calls. playbackListener
 * holds a PlaybackCallback for page taps and page start. getPlaybackHost reaches the activity only
 * when it implements the status host interface.
 */
package com.torvarix.status.playback.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torvarix.R;
import com.torvarix.status.playback.widget.StatusPlaybackProgressBar;

import app.core.system.locale.SettingsStore;

/** A page of the status playback screen: progress, header (picture, name, subtitle, pause control) and content. */
public abstract class StatusPlaybackBaseFragment extends Fragment {
    public final SettingsStore locale = SettingsStore.getInstance();
    /** Whether the user holds playback. */
    public boolean paused;
    public Bundle playbackOptions;
    public PlaybackCallback playbackListener;
    /**
     * Null until onViewCreated runs, so getViewHolder returns null before the page's view exists.
     */
    private ViewHolder viewHolder;

    /** Hears the page's taps and its start. */
    public abstract static class PlaybackCallback {
        public abstract boolean onPageNext(int x, int y);

        public abstract boolean onPagePrevious(int x, int y);

        public abstract void onPageStart();
    }

    /** The page's views. */
    public static class ViewHolder {
        public ImageView avatar;
        public View loadingIndicator;
        public View controls;
        public ViewGroup contentContainer;
        public TextView subtitle;
        public StatusPlaybackProgressBar progressBar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu(Menu, MenuInflater) is not called, and
        // so the one-argument version that subclasses implement is never reached.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.status_playback_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewHolder = new ViewHolder();
        viewHolder.avatar = view.findViewById(R.id.avatar);
        viewHolder.loadingIndicator = view.findViewById(R.id.loading);
        viewHolder.controls = view.findViewById(R.id.controls);
        viewHolder.contentContainer = view.findViewById(R.id.content);
        viewHolder.subtitle = view.findViewById(R.id.subtitle);
        viewHolder.progressBar = view.findViewById(R.id.progress);
        // The clicked view is cast to Button on each tap, so R.id.controls must be a Button in the
        // layout or the tap throws ClassCastException. The label names what the next tap will do:
        // Play while paused, Pause while playing.
        viewHolder.controls.setOnClickListener(v -> {
            paused = !paused;
            ((Button) v).setText(paused ? R.string.status_play : R.string.status_pause);
            updatePlaybackState();
        });
        // Runs last so that subclass code can rely on every holder field already being set.
        onViewCreated();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        onCreateOptionsMenu(menu);
    }

    public ViewHolder getViewHolder() {
        return viewHolder;
    }

    /** @return the screen that pages through statuses, or null under another screen. */
    public StatusPlaybackFragment.PlaybackHost getPlaybackHost() {
        // instanceof is false for null, so a detached fragment, whose getActivity() is null, also
        // yields null.
        return getActivity() instanceof StatusPlaybackFragment.PlaybackHost ? (StatusPlaybackFragment.PlaybackHost) getActivity() : null;
    }

    /** The page's views are there (called at the end of the base's onViewCreated). */
    public void onViewCreated() {
    }

    /** The page became the current one. */
    public void onPageActivated() {
    }

    public boolean isPlaybackPaused() {
        return paused;
    }

    public abstract void onCreateOptionsMenu(Menu menu);

    public abstract void onPageProgress(int progress);

    public abstract void onPageSelected(int position);

    public abstract void setVisibleRect(Rect rect);

    public abstract boolean isPageReady();

    /** Playback follows the pause state again. */
    public abstract void updatePlaybackState();

    public abstract String getAdId();
}
