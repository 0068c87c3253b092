package listener;

/**
 * Hears each frame of an edge slide (CustomWaterSlideAnimEdge): the new x and y, Integer.MAX_VALUE
 * on the axis that does not move, and the kind of motion (1 a fling or spring, 2 the edge suction).
 */
public interface AnimViewBean {
    void onUpdate(int x, int y, int type);
}
