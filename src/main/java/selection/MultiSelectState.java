package selection;

/**
 * Whether the editor is selecting several items at once (spans keep their pressed look then).
 */
public class MultiSelectState {
    private static volatile boolean multiSelecting;

    public static boolean isMultiSelecting() {
        return multiSelecting;
    }
}
