package dragdrop;

import android.content.ClipData;
import android.content.ClipDescription;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.DragEvent;
import android.view.View;

import com.android.notes.common.WordCounter;

/**
 * Makes a style button draggable: a long press starts a "text/style" drag with the button's
 * shadow, and the button hears the start of its drag and its end (whether the drop was taken).
 * The source of the drag in progress is kept for the drop targets.
 */
public class DragHelper {

    private static final String MIME_TYPE_STYLE = "text/style";

    private static DragSource dragSource;

    private final DragSource source;
    private final WordCounter wordCounter;
    private final Point selectionStart = new Point();
    private final Point selectionEnd = new Point();
    private boolean draggable = true;

    public DragHelper(DragSource source, WordCounter wordCounter) {
        this.source = source;
        this.wordCounter = wordCounter;
    }

    /** The style button whose drag is in progress, or null. */
    public static DragSource getDragSource() {
        return dragSource;
    }

    /** The editor ends the drag in progress (null) when the drop is over. */
    public static void setCurrentButton(DragSource source) {
        dragSource = source;
    }

    /** The kind of style that a drag carries, 0 without a drag. */
    public static int getDataType(DragSource source) {
        return source == null ? 0 : source.getType();
    }

    public void attach() {
        View view = (View) source;
        view.setOnLongClickListener(v -> startDrag(v));
        view.setOnDragListener((v, event) -> {
            if (dragSource != source) {
                return false;
            }
            if (event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
                dragSource = null;
                source.onDragDrop(event.getResult());
            }
            return true;
        });
    }

    private boolean startDrag(View view) {
        if (!draggable || dragSource != null) {
            return false;
        }
        ClipData data = new ClipData(new ClipDescription(source.toString(), new String[]{MIME_TYPE_STYLE}),
                new ClipData.Item(source.toString()));
        dragSource = source;
        if (!view.startDragAndDrop(data, new ShadowBuilder(view, source), source, 0)) {
            dragSource = null;
            return false;
        }
        source.onDragStart();
        return true;
    }

    public void updateSelection(Point start, Point end) {
        if (start != null) {
            selectionStart.set(start.x, start.y);
        }
        if (end != null) {
            selectionEnd.set(end.x, end.y);
        }
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    private static class ShadowBuilder extends View.DragShadowBuilder {
        private final DragSource source;

        ShadowBuilder(View view, DragSource source) {
            super(view);
            this.source = source;
        }

        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
            source.measureShadow(outShadowSize, outShadowTouchPoint);
            if (outShadowSize.x <= 0 || outShadowSize.y <= 0) {
                super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint);
            }
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            Drawable shadow = source.getShadow();
            if (shadow == null) {
                super.onDrawShadow(canvas);
                return;
            }
            shadow.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            shadow.draw(canvas);
        }
    }
}
