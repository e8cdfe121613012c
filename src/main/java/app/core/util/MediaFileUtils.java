package app.core.util;

import android.webkit.MimeTypeMap;

/** What the app knows of media files. */
public final class MediaFileUtils {
    private MediaFileUtils() {
    }

    /** @return the usual file extension of the MIME type, "" (never null) when none is known. */
    public static String getExtensionFromMimeType(String mimeType) {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        return extension == null ? "" : extension;
    }
}
