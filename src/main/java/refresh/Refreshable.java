package refresh;

/**
 * A view that draws itself again from the note's current skin and colours when asked.
 */
public interface Refreshable {
    void refresh();
}
