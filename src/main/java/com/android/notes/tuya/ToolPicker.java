package com.android.notes.tuya;

/**
 * A doodle tool picker as a note page sees it: it binds to a canvas, applies a pen and reports the
 * current one, and tells the page when "clear all" is clicked.
 */
public interface ToolPicker {

    /** The page's answer to a click on the picker's "clear all". */
    interface NotePageStyle {
        void onClick();
    }

    /** Whether the pen type is one the picker treats apart from the drawing pens. */
    boolean isSpecialPenType(int penType);

    /**
     * Applies a pen. sizeLevel is the engine's Pen.SizeLevel or a NoteSizeLevel; anything else
     * is the thinnest level.
     */
    void applyPen(int penType, int penColor, int alpha, Object sizeLevel);

    void bindCanvas(CanvasApi canvas);

    /** The current pen, or null when there is none. */
    PenInfo getCurrPen();

    void setOnClickClearAllListener(NotePageStyle callback);
}
