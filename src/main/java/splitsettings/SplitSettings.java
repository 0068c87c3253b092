package splitsettings;

/**
 * Actions the split home still owes the editor pane: an edit or a selection asked for before the
 * note was opened.
 */
public class SplitSettings {
    private static boolean pendingEdit;
    private static boolean pendingSelect;

    public static boolean isPendingEdit() {
        return pendingEdit;
    }

    public static void setPendingEdit(boolean pending) {
        pendingEdit = pending;
    }

    public static boolean isPendingSelect() {
        return pendingSelect;
    }

    public static void setPendingSelect(boolean pending) {
        pendingSelect = pending;
    }
}
