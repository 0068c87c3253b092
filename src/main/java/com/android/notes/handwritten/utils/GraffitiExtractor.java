package com.android.notes.handwritten.utils;

import android.text.Html;

import com.android.notes.handwritten.data.bean.HandwrittenDataBean;
import com.android.notes.handwritten.ui.page.widget.EditPictureView;
import com.android.notes.handwritten.ui.page.widget.PictureView;
import com.android.notes.handwritten.ui.page.widget.TextBoxView;
import com.android.notes.tuya.NotesCanvasView;

/**
 * Takes out of a page element the data its page saves: for a doodle canvas, the data it was loaded
 * with (type and guid) and the file that holds its strokes; for a text box, its data with the text
 * as typed.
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

    /**
     * A copy of the text box's data with its text as typed (as XHTML) and the cursor's place, or
     * null while the box has no data loaded.
     */
    public static HandwrittenDataBean extract(TextBoxView box) {
        HandwrittenDataBean loaded = box.getData();
        if (loaded == null) {
            return null;
        }
        try {
            HandwrittenDataBean data = loaded.clone();
            data.setEditable(null);
            data.setXhtml(Html.toHtml(box.getEditText().getText(), Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE));
            data.setSelection(box.getSelectionEnd());
            return data;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A copy of the picture's data (its place, index and crop), or null while it has none loaded. */
    public static HandwrittenDataBean extract(PictureView picture) {
        return copy(picture.getData());
    }

    /** A copy of the edited picture's data with its current turn, move and crop, or null without data. */
    public static HandwrittenDataBean extract(EditPictureView picture) {
        return copy(picture.getData());
    }

    private static HandwrittenDataBean copy(HandwrittenDataBean loaded) {
        if (loaded == null) {
            return null;
        }
        try {
            return loaded.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
