package dragdrop;

/**
 * Hears the drags of the style buttons: a drag starting on a button, and its end (whether the
 * drop was taken).
 */
public interface StyleDragListener {

    void onDragStart(DragSource source);

    void onDragEnd(DragSource source, boolean handled);
}
