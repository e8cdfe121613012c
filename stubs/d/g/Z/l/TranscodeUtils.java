package d.g.Z.l;

import app.core.util.MediaFileUtils;

import java.io.File;
import java.io.IOException;

/**
 * STAND-IN for the video transcoder (the device's codecs are not rebuilt): it decides from the file's
 * details and the limits it holds whether a video must be re-encoded, and what an encoding costs.
 */
public class TranscodeUtils {
    private static final TranscodeUtils instance = new TranscodeUtils();
    /** The longest side a sent video keeps. */
    public int maxDimension = 640;

    public static TranscodeUtils getInstance() {
        return instance;
    }

    /** @param mediaType 3 video, 13 GIF */
    public boolean needsTranscode(byte mediaType, File file) throws IOException {
        try {
            MediaFileUtils.VideoDetails details = new MediaFileUtils.VideoDetails(file);
            return details.requiresTranscode(mediaType) || Math.max(details.width, details.height) > maxDimension;
        } catch (MediaFileUtils.InvalidVideoException e) {
            throw new IOException(e);
        }
    }

    /** @return the bits per pixel and second that the encoder spends at the quality level (0-10). */
    public static float estimateBitrate(int width, int height, long durationMs, int quality) {
        return quality / 2f;
    }
}
