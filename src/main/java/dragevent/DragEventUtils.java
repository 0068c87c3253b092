package dragevent;

import android.content.ClipData;
import android.content.ClipDescription;
import android.graphics.PointF;
import android.graphics.Point;
import android.text.Layout;
import android.widget.EditText;

import com.android.notes.span.drag.DragAndDropEvent;
import com.android.notes.span.drag.NotesParagraphSpan;

import spanapi.DividerStyleable;

/**
 * What a drag over the editor carries. A span dragged out of the text (a divider, a symbol) is
 * the drag's local state, and the last one seen is kept as the dragging span; a text drag carries
 * plain text; a style button's drag is neither.
 */
public final class DragEventUtils {

    private static Object draggingSpan;

    private DragEventUtils() {
    }

    /** The span of the last span drag seen by {@link #isDraggingSpan}, or null. */
    public static Object getDraggingSpan() {
        return draggingSpan;
    }

    public static boolean isDraggingSpan(DragAndDropEvent event) {
        Object state = event == null ? null : event.getLocalState();
        draggingSpan = state instanceof DividerStyleable ? state : null;
        return draggingSpan != null;
    }

    public static boolean isDraggingText(DragAndDropEvent event) {
        if (event == null || event.getLocalState() instanceof DividerStyleable) {
            return false;
        }
        ClipDescription description = event.getClipDescription();
        return description != null && description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
    }

    public static boolean hasClipText(ClipData data) {
        return data != null && data.getItemCount() > 0 && data.getItemAt(0).getText() != null;
    }

    /**
     * Where the drop cursor of paragraph goes for a pointer at point (in the editor's
     * coordinates): the text offset under the pointer, or, when that falls inside the paragraph,
     * the paragraph's start or end, whichever line half the pointer is over.
     */
    public static int calculateCursor(EditText editText, NotesParagraphSpan paragraph, PointF point) {
        Layout layout = editText.getLayout();
        if (layout == null) {
            return -1;
        }
        int y = (int) point.y - editText.getTotalPaddingTop() + editText.getScrollY();
        int x = (int) point.x - editText.getTotalPaddingLeft() + editText.getScrollX();
        int line = layout.getLineForVertical(Math.max(0, y));
        int offset = layout.getOffsetForHorizontal(line, x);
        Point scope = paragraph.getScope(editText.getEditableText());
        if (offset < scope.x || offset > scope.y) {
            return offset;
        }
        int top = layout.getLineTop(layout.getLineForOffset(scope.x));
        int bottom = layout.getLineBottom(layout.getLineForOffset(Math.max(scope.x, scope.y - 1)));
        return y < (top + bottom) / 2 ? scope.x : scope.y;
    }
}
