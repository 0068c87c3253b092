package dragdrop;

/**
 * The style button being dragged over the editor, from the start of its drag to its drop (null
 * when no drag runs). Whoever starts and ends a button's drag sets and clears it.
 */
public final class DragManager {

    private static DragSource currentDrag;

    private DragManager() {
    }

    public static DragSource getCurrentDrag() {
        return currentDrag;
    }

    public static void setCurrentDrag(DragSource dragSource) {
        currentDrag = dragSource;
    }
}
