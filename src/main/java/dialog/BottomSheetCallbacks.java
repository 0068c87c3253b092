package dialog;

/** What a bottom sheet tells its owner. */
public final class BottomSheetCallbacks {
    private BottomSheetCallbacks() {
    }

    /** The sheet was closed by the user (true) or by its owner (false). */
    public interface OnDialogClickListener {
        void onDialogClick(boolean closedByUser);
    }
}
