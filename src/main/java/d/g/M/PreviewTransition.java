package d.g.M;

import java.util.ArrayList;
import java.util.List;

/** The preview screen's transitions: the pages hear when the enter transition ends and the exit one starts. */
public class PreviewTransition {
    private final List<Runnable> exitStartListeners = new ArrayList<>();
    private final List<Runnable> enterEndListeners = new ArrayList<>();

    public void setListeners(TransitionStartListener exitStart, TransitionEndListener enterEnd) {
        // Each call appends and nothing is ever removed, so registering a page twice runs it
        // twice.
        exitStartListeners.add(exitStart);
        enterEndListeners.add(enterEnd);
    }

    public void enterEnded() {
        // Listeners run in the order they were added.
        for (Runnable listener : enterEndListeners) {
            listener.run();
        }
    }

    public void exitStarted() {
        for (Runnable listener : exitStartListeners) {
            listener.run();
        }
    }
}
