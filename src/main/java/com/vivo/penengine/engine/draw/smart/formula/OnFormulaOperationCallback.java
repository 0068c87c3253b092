/*
 * Declares three host operations the formula code calls: reading the visible content rectangle,
 * redrawing a stroke list and adding an undo step, the last two with a refresh flag.
 */
package com.vivo.penengine.engine.draw.smart.formula;

import android.graphics.Rect;

import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.engine.entity.step.BaseStep;

import java.util.List;

// 该类负责处理笔迹绘制，撤销事件相关逻辑
public interface OnFormulaOperationCallback {
    Rect getContentViewVisibleRect();
    void redrawStrokeList(List<Stroke> updatedSrokeList, boolean needRefreshPage);
    void addStepToUndoStepList(BaseStep baseStep, boolean isNeedRefreshDraw);
}
