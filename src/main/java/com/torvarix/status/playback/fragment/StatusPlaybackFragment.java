package com.torvarix.status.playback.fragment;

import app.core.ads.StatusAdInfo;

/** A contact's status page; this build has only the interface of the screen that hosts status pages. */
public final class StatusPlaybackFragment {
    /**
     * The class is never instantiated. It only carries the nested PlaybackHost interface.
     */
    private StatusPlaybackFragment() {
    }

    /** The screen that pages through statuses. */
    public interface PlaybackHost {
        /** Moves from the page with the id to the next or previous one (x, y: where the tap was); false when there is none to go to. */
        boolean navigate(String id, boolean next, int x, int y);

        /** The ad's page was shown to the user. */
        void onAdShown(StatusAdInfo ad);

        /** @return the position of the page shown. */
        int getPosition();
    }
}
