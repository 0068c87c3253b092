package dragdrop;

import android.content.ClipData;
import android.content.ClipDescription;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import com.android.notes.span.adjust.SpanDragDispatcher;
import com.android.notes.span.drag.DragAndDropEvent;
import com.android.notes.span.drag.NotesParagraphSpan;
import com.android.notes.synergy.abstraction.IActionCustomer;

import dragevent.DragEventUtils;
import spanapi.DividerStyleable;

/**
 * The drops on the tablet editor's paragraphs: a span dragged inside the text (an attachment
 * drag) or dragged text, at the cursor the paragraph shows under the pointer. After a drop the
 * editor hears whether it may still scroll down and by how much the content moved.
 */
public final class ViewAnimationUtils {
    private ViewAnimationUtils() {
    }

    /** Puts a view that animates (the record card's icon) back to its resting state. */
    public static void initAnimation(View view) {
        if (view != null) {
            view.animate().cancel();
            view.setScaleX(1f);
            view.setScaleY(1f);
            view.setAlpha(1f);
        }
    }

    /** The caret shows again after a drag. */
    public static void resetCursorState(EditText editText) {
        if (editText != null) {
            editText.setCursorVisible(true);
        }
    }

    /** A clip from the editor itself: a style button or a span of the text. */
    public static boolean isInternalClip(ClipData clipData) {
        ClipDescription description = clipData == null ? null : clipData.getDescription();
        return description != null && (description.hasMimeType("text/style") || description.hasMimeType("text/span"));
    }

    public static boolean isAttachmentDrag(DragAndDropEvent event) {
        return DragEventUtils.isDraggingSpan(event);
    }

    public static boolean isTextDrag(DragAndDropEvent event) {
        return DragEventUtils.isDraggingText(event);
    }

    public static DividerStyleable getDragSpan() {
        Object span = DragEventUtils.getDraggingSpan();
        return span instanceof DividerStyleable ? (DividerStyleable) span : null;
    }

    public static int getDropOffset(EditText editText, NotesParagraphSpan paragraph, PointF location) {
        return DragEventUtils.calculateCursor(editText, paragraph, location);
    }

    /**
     * Moves the dragged span to the offset (kept inside the paragraph's scope) and tells the editor
     * whether the scroll view can still scroll down and how far the text moved.
     */
    public static void dropAttachment(ScrollView scrollView, EditText editText, int offset, Point scope,
            DragAndDropEvent event, Runnable scrollCallback, IActionCustomer<Boolean, Float> done) {
        Object span = DragEventUtils.getDraggingSpan();
        int before = editText.getScrollY();
        if (span != null) {
            SpanDragDispatcher.moveSpan(span.getClass(), span, editText, clamp(offset, scope));
        }
        if (scrollCallback != null) {
            scrollCallback.run();
        }
        done.onAction(scrollView != null && scrollView.canScrollVertically(1), (float) (editText.getScrollY() - before));
    }

    /** Inserts the dragged text at the offset (kept inside the paragraph's scope). */
    public static void dropText(EditText editText, DragAndDropEvent event, int offset, Point scope,
            IActionCustomer<Boolean, Float> done) {
        ClipData clipData = event.getClipData();
        int before = editText.getScrollY();
        if (DragEventUtils.hasClipText(clipData)) {
            int at = Math.max(0, Math.min(clamp(offset, scope), editText.length()));
            editText.getEditableText().insert(at, clipData.getItemAt(0).getText());
        }
        done.onAction(editText.canScrollVertically(1), (float) (editText.getScrollY() - before));
    }

    private static int clamp(int offset, Point scope) {
        return scope == null ? offset : Math.max(scope.x, Math.min(offset, scope.y));
    }
}
