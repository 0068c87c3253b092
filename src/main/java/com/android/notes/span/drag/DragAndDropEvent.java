package com.android.notes.span.drag;

import android.content.ClipData;
import android.content.ClipDescription;
import android.view.DragEvent;

/**
 * A drag-and-drop event as the editor's drop targets see it: the platform event's action, place,
 * data and local state, in coordinates the target may have moved into its own.
 */
public class DragAndDropEvent {

    private final int action;
    private final float x;
    private final float y;
    private final ClipData clipData;
    private final ClipDescription clipDescription;
    private final Object localState;
    /** For the drag's end: whether the drop was taken. */
    private boolean result;

    public DragAndDropEvent(int action, float x, float y, ClipData clipData, ClipDescription clipDescription,
            Object localState) {
        this.action = action;
        this.x = x;
        this.y = y;
        this.clipData = clipData;
        this.clipDescription = clipDescription;
        this.localState = localState;
    }

    public DragAndDropEvent(DragEvent event) {
        this(event.getAction(), event.getX(), event.getY(), event.getClipData(), event.getClipDescription(),
                event.getLocalState());
        result = event.getResult();
    }

    /** The same event at another place (moved into a child view's coordinates). */
    public DragAndDropEvent offset(float dx, float dy) {
        DragAndDropEvent moved = new DragAndDropEvent(action, x + dx, y + dy, clipData, clipDescription, localState);
        moved.result = result;
        return moved;
    }

    public int getAction() {
        return action;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public ClipData getClipData() {
        return clipData;
    }

    public ClipDescription getClipDescription() {
        return clipDescription;
    }

    public Object getLocalState() {
        return localState;
    }

    public boolean getResult() {
        return result;
    }
}
