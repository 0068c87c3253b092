package listener;

/**
 * Hears the end of an edge slide (CustomWaterSlideAnimEdge): canceled when it was stopped early.
 */
public interface BarAnchorHelper {
    void onEnd(boolean canceled);
}
