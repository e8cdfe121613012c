package app.core.ads;

/** The ads' scheduler, handed to the ad bitmap cache. */
public class Scheduler {
    /**
     * A single shared instance, made when the class loads.
     */
    private static final Scheduler instance = new Scheduler();

    public static Scheduler getInstance() {
        return instance;
    }
}
