package d.g.B;

/** Holds a page's doodle view. The doodle is drawn only: it takes no touches. */
public class DoodleController {
    public final DoodleView doodleView;

    public DoodleController(DoodleView doodleView) {
        this.doodleView = doodleView;
    }

    /** Draws the doodle again. */
    public void refresh(boolean animate) {
        // animate is not read; the view is redrawn in either case.
        doodleView.invalidate();
    }

    /**
     * Always false: the doodle claims no touch at any point.
     */
    public boolean handlesTouch(float x, float y) {
        return false;
    }
}
