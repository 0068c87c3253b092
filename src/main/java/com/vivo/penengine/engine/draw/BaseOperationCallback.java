/*
 * Callbacks a drawing operation uses to reach its host: reading smart-assistant state and strokes,
 * pushing undo steps, requesting redraws of a region, bound or stroke list, and reading the
 * visible content rect.
 */
package com.vivo.penengine.engine.draw;

import android.graphics.Rect;
import android.graphics.RectF;

import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.common.entity.TapeRedrawReason;
import com.vivo.penengine.engine.entity.step.BaseStep;

import java.util.List;

public interface BaseOperationCallback {
    boolean isSmartAssistantEnable();

    List<Stroke> getCurAndFormulaStrokes();

    void addStepToUndoStepList(BaseStep baseStep, boolean needNotify);

    /**
     * Takes the dirty area both as an integer Rect and a float intersect RectF, with flags
     * choosing canvas clearing, smart-layer redraw, refresh, intersection check, front-buffer
     * refresh and update recording.
     */
    void partRedraw(int partRedrawType, int dirtyId, Rect dirtyRect, RectF intersectRect, boolean shouldClearCanvas, boolean shouldRedrawSmartLayer, boolean shouldRefresh, boolean checkIntersect, boolean isRefreshFrontBuffer, boolean shouldRecordUpdate, boolean drawBtnHiddenStatus);

    void redrawBound(RectF bound);

    void redrawBound(RectF bound, boolean shouldRefresh, boolean isRefreshFrontBuffer, TapeRedrawReason tapeRedrawReason);

    void redrawStrokeList(List<Stroke> strokeList);

    void redrawStrokeList(List<Stroke> strokeList, boolean shouldRefresh, boolean isRefreshFrontBuffer);

    Rect getContentViewVisibleRect();
}
