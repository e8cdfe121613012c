package app.core.download;

/** Downloads media; the emoji popup is handed it, its emoji are plain text. */
public class MediaDownloader {
    /**
     * One shared instance, created when the class loads.
     */
    private static final MediaDownloader instance = new MediaDownloader();

    public static MediaDownloader getInstance() {
        return instance;
    }
}
