/*
 * Keeps, per edit text, the point of its latest drag location or drop event in a weak map owned by
 * the one shared instance, so an edit text no longer referenced elsewhere can drop out; a drag end
 * or reset forgets it.
 */
package com.android.notes.span.adjust;

import android.graphics.PointF;
import android.view.DragEvent;
import android.widget.EditText;

import java.util.WeakHashMap;

/**
 * Where the last drag over each edit text was, in its coordinates; forgotten when the edit text is
 * tapped again.
 */
public final class DragEventTracker {
    private static final DragEventTracker INSTANCE = new DragEventTracker();
    private final WeakHashMap<EditText, PointF> lastLocations = new WeakHashMap<>();

    private DragEventTracker() {
    }

    public static DragEventTracker getInstance() {
        return INSTANCE;
    }

    public void track(EditText editText, DragEvent event) {
        if (editText == null || event == null) {
            return;
        }
        // A drag end clears the point; other actions, such as entered or exited, leave the last
        // point as it was.
        if (event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
            lastLocations.remove(editText);
        } else if (event.getAction() == DragEvent.ACTION_DRAG_LOCATION || event.getAction() == DragEvent.ACTION_DROP) {
            lastLocations.put(editText, new PointF(event.getX(), event.getY()));
        }
    }

    /**
     * Null when nothing was recorded since the last drag end or reset.
     */
    public PointF getLastLocation(EditText editText) {
        return lastLocations.get(editText);
    }

    public static void reset(EditText editText) {
        INSTANCE.lastLocations.remove(editText);
    }
}
