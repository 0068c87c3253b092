/*
 * Adapts the pen engine's VivoToolPicker to the app's ToolPicker interface. Size levels are
 * translated between Pen.SizeLevel and NoteSizeLevel in both directions, so applyPen accepts
 * either kind and getCurrPen reports the app's kind. getCurrPen copies the engine's current pen
 * into one reused MutablePenInfo. The clear-all setter wraps the app callback in the engine's
 * listener type.
 */
package com.android.notes.tuya.selfdev;

import android.app.Activity;

import com.android.notes.tuya.CanvasApi;
import com.android.notes.tuya.MutablePenInfo;
import com.android.notes.tuya.NoteSizeLevel;
import com.android.notes.tuya.PenInfo;
import com.android.notes.tuya.ToolPicker;
import com.android.notes.utils.ToolLog;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.engine.view.VivoCanvasView;
import com.vivo.penengine.toolpicker.listener.OnClickClearAllListener;
import com.vivo.penengine.toolpicker.view.VivoToolPicker;

public class SDToolPicker extends VivoToolPicker implements ToolPicker {

    /**
     * Returned by every getCurrPen call that finds a pen, so callers share one instance that the
     * next call overwrites.
     */
    private MutablePenInfo cachedPenInfo = new MutablePenInfo();

    public SDToolPicker(Activity activity) {
        super(activity);
    }

    /**
     * LEVEL_0, LEVEL_2, LEVEL_3 and LEVEL_4 map one to one; LEVEL_1 and any value not listed
     * become NOTES_LEVEL_1.
     */
    private NoteSizeLevel toNoteSizeLevel(Pen.SizeLevel sizeLevel) {
        switch (sizeLevel) {
            case LEVEL_2:
                return NoteSizeLevel.NOTES_LEVEL_2;
            case LEVEL_3:
                return NoteSizeLevel.NOTES_LEVEL_3;
            case LEVEL_4:
                return NoteSizeLevel.NOTES_LEVEL_4;
            case LEVEL_0:  return NoteSizeLevel.NOTES_LEVEL_0;
            default: return NoteSizeLevel.NOTES_LEVEL_1;
        }
    }

    /**
     * The inverse of toNoteSizeLevel: NOTES_LEVEL_1 and any value not listed become LEVEL_1.
     */
    private Pen.SizeLevel toPenSizeLevel(NoteSizeLevel sizeLevel) {
        switch (sizeLevel) {
            case NOTES_LEVEL_2:
                return Pen.SizeLevel.LEVEL_2;
            case NOTES_LEVEL_3:
                return Pen.SizeLevel.LEVEL_3;
            case NOTES_LEVEL_4:
                return Pen.SizeLevel.LEVEL_4;
            case NOTES_LEVEL_0:  return Pen.SizeLevel.LEVEL_0;
            default: return Pen.SizeLevel.LEVEL_1;
        }
    }

    private  static void runClickCallback( ToolPicker.NotePageStyle callback ) {
        callback.onClick();
    }

    /**
     * Only pen types 6 and 7 count as special; any other value returns false.
     */
    @Override
    public boolean isSpecialPenType(int penType) {
        return penType == 7
                || penType == 6;
    }

    @Override
    public void applyPen(int penType, int penColor, int alpha, Object sizeLevel) {
        // A size level that is neither an engine level nor an app level, null included, falls back
        // to LEVEL_0. An app level is converted, so NOTES_LEVEL_3 becomes LEVEL_3.
        Pen.SizeLevel level = Pen.SizeLevel.LEVEL_0;
        if (sizeLevel instanceof Pen.SizeLevel) {
            level = (Pen.SizeLevel) sizeLevel;
        } else if (sizeLevel instanceof NoteSizeLevel) {
            level = toPenSizeLevel((NoteSizeLevel) sizeLevel);
        }
        // VivoToolPicker.setPen takes the alpha before the colour.
        setPen(penType, alpha, penColor, level);
    }

    @Override
    public void bindCanvas(CanvasApi canvas) {
        // The canvas view must be a VivoCanvasView; any other view fails the cast with a
        // ClassCastException.
        bindCanvasView((VivoCanvasView) canvas.getCanvasView());
    }

    @Override
    public PenInfo getCurrPen() {
        // Returns null when the engine has no current pen; otherwise the cached info is refreshed
        // field by field.
        Pen currPen = getCurrentPen();
        if (currPen != null) {
            cachedPenInfo.setPenType(currPen.getPenType());
            cachedPenInfo.setPenColor(currPen.getPenColor());
            cachedPenInfo.setPenAlpha(currPen.getPenAlpha());
            cachedPenInfo.setMaxAlpha(currPen.getMaxAlpha());
            cachedPenInfo.setSizeLevel(toNoteSizeLevel(currPen.getSizeLevel()));
            return cachedPenInfo;
        }
        ToolLog.info("SDToolPicker", "currentPen is null");
        return null;
    }

    @Override
    public void setOnClickClearAllListener( ToolPicker.NotePageStyle callback ) {
        // A null callback is ignored, which leaves any listener set earlier in place.
        if (callback != null) {
            setOnClickClearAllListener((OnClickClearAllListener) () -> runClickCallback( callback ));
        }
    }
}
