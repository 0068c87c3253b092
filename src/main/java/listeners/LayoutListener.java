package listeners;

/**
 * Told the bounds of a view (relative to its parent) after each layout pass.
 */
public interface LayoutListener {

    void onLayout(int left, int top, int right, int bottom);
}
