/*
 * Callback the eraser uses to reach its owner: it requests a partial redraw from the eraser head
 * and tail points with darken degree and night mode, signals onEraseNoneTape, undoes a step,
 * updates the background and stroke bounds, and queries or shows equation result strokes.
 */
package com.vivo.penengine.engine.draw.eraser;

import android.graphics.RectF;

import com.vivo.doodle.engine.entity.Point;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.engine.draw.BaseOperationCallback;

import java.util.List;

/**
 * Extends BaseOperationCallback, so implementers supply its operations as well.
 */
public interface OnEraserOperationCallback extends BaseOperationCallback {
    /*-----current operation-----*/
    void partRedraw(Point eraserHead, Point eraserTail, float darkenDegree, boolean isNightMode,
                    boolean batchDraw);

    void onEraseNoneTape();

    /*-----step operation-----*/
    void realUndo(boolean updateSelectedRectAfterDeleteIfNeed);

    /*-----update selected-----*/
    void updateBackgroundIfNeed(RectF eraserEraseRect);

    /*-----canvas size-----*/
    void updateStrokesRect();

    /*-----equation-----*/
    long getEquationIdByResultStroke(long id);

    List<Stroke> getAllEquationResultStrokeList();

    void updateEquationResultVisibility(long id, int rectType, boolean updateSelectedRect);


}
