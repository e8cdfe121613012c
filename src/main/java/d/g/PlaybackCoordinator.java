package d.g;

import d.g.Ha.VideoPlayer;

/** One video plays at a time: a player that starts pauses the one that played before. */
public final class PlaybackCoordinator {
    private static VideoPlayer playing;

    private PlaybackCoordinator() {
    }

    /**
     * Only records the player; it does not pause the one set before.
     */
    public static void setPlaying(VideoPlayer player) {
        playing = player;
    }

    public static void pauseOtherMedia() {
        // Nothing is paused until some player has been set.
        if (playing != null) {
            playing.pause();
        }
    }
}
