package app.core.util;

/** Runs work off the main thread. */
public interface TaskExecutor {
    /**
     * No result comes back; work that needs one posts it itself, as ThumbnailLoader does.
     */
    void execute(Runnable runnable);
}
