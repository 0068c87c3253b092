package todohelper;

/**
 * The touch handling a to-do list adapter hands out (FlipToDoAdapter.getTouchHelper()).
 */
public interface ToDoTouchHelper {
}
