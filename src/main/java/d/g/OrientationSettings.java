package d.g;

/** How the device turns videos: it shows them as their rotation metadata says. */
public class OrientationSettings {
    /**
     * Created eagerly with the class, so every caller gets this one instance.
     */
    private static final OrientationSettings instance = new OrientationSettings();

    public static OrientationSettings getInstance() {
        return instance;
    }
}
