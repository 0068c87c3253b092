package go;

/**
 * Hears each frame of a side view's move: its new x and y translation (Integer.MAX_VALUE for an
 * axis that does not change) and an extra value of the animation.
 */
public interface UpdateListener {
    void onUpdate(int translationX, int translationY, int extra);
}
