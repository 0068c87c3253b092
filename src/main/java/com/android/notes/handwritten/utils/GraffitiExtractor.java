package com.android.notes.handwritten.utils;

import com.android.notes.handwritten.data.bean.HandwrittenDataBean;
import com.android.notes.tuya.NotesCanvasView;

/**
 * Takes out of a page element the data its page saves: for a doodle canvas, the data it was loaded
 * with (type and guid) and the file that holds its strokes.
 */
public class GraffitiExtractor {

    private GraffitiExtractor() {
    }

    /** A new bean for the canvas's data, or null while the canvas has no data loaded. */
    public static HandwrittenDataBean extract(NotesCanvasView canvas) {
        HandwrittenDataBean loaded = canvas.getData();
        if (loaded == null) {
            return null;
        }
        HandwrittenDataBean data = new HandwrittenDataBean(loaded.getType(), loaded.getGuid());
        data.setData(loaded.getData());
        data.setFilePath(canvas.getAsset());
        return data;
    }
}
