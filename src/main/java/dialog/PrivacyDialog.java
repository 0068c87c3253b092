package dialog;

/** The choices of the dialog shown when the user declines the first-run agreement (NotesUtils.showDisagreeDialog). */
public final class PrivacyDialog {
    private PrivacyDialog() {
    }

    public interface OnFunctionClickListener {
        /** The user keeps to the basic functions (no network). */
        void onBasicFunctionClick();

        /** The user declines again. */
        void onNegativeClick();

        /** The dialog was cancelled (back key). */
        void onCancel();

        /** The user agrees after all and gets all functions. */
        void onAllFunctionClick();
    }
}
