package layeranim;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * The layer list's item animator: while a layer is dragged, the rows it passes slide out of its
 * way quickly; the dragged row itself is shown by the drag's floating copy.
 */
public class LayerItemAnimator extends DefaultItemAnimator {
    private static final long DRAG_MOVE_DURATION = 150L;

    public LayerItemAnimator() {
        setMoveDuration(DRAG_MOVE_DURATION);
        setSupportsChangeAnimations(false);
    }
}
