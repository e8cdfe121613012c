package app.core.platform;

/** The platform's services, handed to the ad bitmap cache. */
public class PlatformServices {
    /**
     * One shared instance with no fields of its own; it is only passed along.
     */
    private static final PlatformServices instance = new PlatformServices();

    public static PlatformServices getInstance() {
        return instance;
    }
}
