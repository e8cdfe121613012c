package d.g;

/** How videos are sent. */
public final class TranscodeSettings {
    private TranscodeSettings() {
    }

    /** @return 1: a video is re-encoded before it is sent when it needs it (the transcoder decides). */
    public static int getMode() {
        // Fixed value: nothing here changes the mode, so every caller gets 1.
        return 1;
    }
}
