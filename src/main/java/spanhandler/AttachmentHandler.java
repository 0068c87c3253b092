package spanhandler;

import android.graphics.Point;
import android.text.Editable;
import android.widget.EditText;

/**
 * An attachment span the editor moves and removes: where it sits in the edit text's parent,
 * whether it is being dragged, its state, and taking it out of the text.
 */
public interface AttachmentHandler {
    /** Where the span was last drawn, in the coordinates of the edit text's parent. */
    Point getLocationInParent(EditText editText);

    /** Deletes the span's range from the text and puts the caret where it began. */
    void removeFromEditable(Editable editable);

    boolean isDragging();

    void setDragging(boolean dragging);

    int getState();
}
