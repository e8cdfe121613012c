package app.core;

/** Handed to the link spans of texts. */
public class DeepLinkHelper {
    private static final DeepLinkHelper instance = new DeepLinkHelper();

    public static DeepLinkHelper getInstance() {
        // The one shared instance, made when the class loads.
        return instance;
    }
}
