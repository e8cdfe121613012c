package app.core.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import d.g.OrientationSettings;

import java.io.File;
import java.io.IOException;

/** What the app knows of media files. */
public final class MediaFileUtils {
    private MediaFileUtils() {
    }

    /** The file is no video that the device can read. */
    public static class InvalidVideoException extends Exception {
        public InvalidVideoException(String message) {
            super(message);
        }
    }

    /** A video's length, size, rotation and format, read from the file's metadata. */
    public static class VideoDetails {
        public final long durationMs;
        public final int width;
        public final int height;
        public final int rotation;
        public final String mimeType;

        public VideoDetails(File file) throws InvalidVideoException {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // A file that cannot be opened throws IllegalArgumentException, which is caught
                // below.
                retriever.setDataSource(file.getAbsolutePath());
                // A missing key gives null, and parsing it throws NumberFormatException, a
                // RuntimeException. The file then counts as no video.
                durationMs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                String degrees = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                // Only the rotation may be absent; it then reads as 0.
                rotation = degrees == null ? 0 : Integer.parseInt(degrees);
                // May stay null, in which case requiresTranscode asks to re-encode.
                mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            } catch (RuntimeException e) {
                // Every runtime failure becomes this one checked exception, carrying the file's
                // path.
                throw new InvalidVideoException(file.getPath());
            } finally {
                // Released on every path, whether reading succeeds or fails.
                release(retriever);
            }
            // Checked after release: metadata that parses but gives a zero length or size is no
            // usable video either.
            if (durationMs <= 0 || width <= 0 || height <= 0) {
                throw new InvalidVideoException(file.getPath());
            }
        }

        /** Turned a quarter: its width and height show swapped. */
        public boolean isRotated(OrientationSettings settings) {
            // Any other value, 180 included, leaves width and height as they are.
            return rotation == 90 || rotation == 270;
        }

        /** Sending as a GIF (13) always re-encodes; a video (3) is sent as it is only as MP4. */
        public boolean requiresTranscode(byte mediaType) {
            // A null MIME type also counts as not MP4 and is re-encoded.
            return mediaType == 13 || !"video/mp4".equals(mimeType);
        }
    }

    public static Bitmap getVideoThumbnail(String path) {
        // Time 0 gives the frame nearest the start.
        return getVideoFrame(path, 0);
    }

    /** @return the frame nearest the time, or null when the file has none. */
    public static Bitmap getVideoFrame(String path, long timeUs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // By default the retriever returns a sync frame near the time, which may not be the
            // exact frame.
            return retriever.getFrameAtTime(timeUs);
        } catch (RuntimeException e) {
            // An unreadable file also gives null, just as a file with no frame does.
            return null;
        } finally {
            release(retriever);
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            // release() declares IOException. A failed release changes no result, so it is
            // ignored.
            retriever.release();
        } catch (IOException ignored) {
        }
    }

    /** The media scanner files the picture or video, so the device's gallery shows it. */
    public static void addToGallery(Activity activity, Uri uri) {
        // Only a file URI's path names a file. With no MIME types given, the scanner infers the
        // type from the extension.
        MediaScannerConnection.scanFile(activity, new String[] {uri.getPath()}, null, null);
    }

    /** @return the usual file extension of the MIME type, "" (never null) when none is known. */
    public static String getExtensionFromMimeType(String mimeType) {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        return extension == null ? "" : extension;
    }
}
