package bottomview;

import android.view.View;

import com.android.notes.widget.LinedEditText;

/**
 * The panels a tablet's editor lays under its text (the AI creation panel): the editor places
 * them under an anchor or the selection and leaves room for them in the note.
 */
public final class BottomViewHelper {
    private BottomViewHelper() {
    }

    public interface BottomViewCandidate {
        /** Places the panel under the rectangle (in the anchor's coordinates). */
        void layoutAtAnchor(View anchorView, int left, int top, int width, int height);

        /** Places the panel under the line of the editor's selection. */
        void updatePositionBySelection(LinedEditText linedEditText, byte[] locationNormalAndAt);

        /** The height the panel's visible part takes in the note's content. */
        int getHeightAsContent();

        boolean isCollapsible();

        void onStateReset();

        /** Puts the send buttons back from their progress. */
        void resetLoadingState();

        /** The command grid's columns, more when the window is full. */
        int getColumnCount(boolean isFull);

        /** Folds the command list away, or unfolds it. */
        void toggleRecycleView();
    }
}
