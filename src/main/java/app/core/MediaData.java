package app.core;

import java.io.File;

/** A message's media on this device. */
public class MediaData {
    /** The media's file; null when it is not on this device. */
    public File file;

    /**
     * Takes the file as given. Pass null for media that is not on this device.
     */
    public MediaData(File file) {
        this.file = file;
    }
}
