package app.core.status.playback.page;

/** Makes ad pages; the ad fragment builds its page by the ad's kind itself. */
public class AdPageFactory {
    /**
     * One shared instance with no methods beyond getInstance.
     */
    private static final AdPageFactory instance = new AdPageFactory();

    public static AdPageFactory getInstance() {
        return instance;
    }
}
