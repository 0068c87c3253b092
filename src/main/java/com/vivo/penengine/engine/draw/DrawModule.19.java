package com.vivo.penengine.engine.draw;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.engine.draw.beautify.OnBeautifyOperationCallback;
import com.vivo.penengine.engine.draw.color.OnChangeColorOperationCallback;
import com.vivo.penengine.engine.draw.eraser.OnEraserOperationCallback;
import com.vivo.penengine.engine.draw.export.OnExportOperationCallback;
import com.vivo.penengine.engine.draw.lasso.OnLassoOperationCallback;
import com.vivo.penengine.engine.draw.shape.OnShapeOperationCallback;
import com.vivo.penengine.engine.draw.smart.general.callback.OnSmartOperateCallback;
import com.vivo.penengine.engine.draw.tape.OnTapeOperationCallback;
import com.vivo.penengine.engine.entity.SplitStroke;
import com.vivo.penengine.engine.entity.StepType;
import com.vivo.penengine.engine.entity.step.BaseStep;
import com.vivo.penengine.engine.entity.step.DeleteStep;
import com.vivo.penengine.engine.entity.step.DrawStep;
import com.vivo.penengine.engine.entity.step.MoveStep;
import com.vivo.penengine.engine.entity.step.PointEraseStep;
import com.vivo.penengine.engine.entity.step.RotateStep;
import com.vivo.penengine.engine.entity.step.ScaleStep;
import com.vivo.penengine.engine.util.DoodleUtil;
import com.vivo.penengine.engine.util.ExtendUtil;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import com.vivo.penengine.toolpicker.util.VCodeUtils;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DrawModule implements IDrawModule, VivoStylusGestureManager.OnGestureCallback, OnLassoOperationCallback,
        OnEraserOperationCallback, OnChangeColorOperationCallback, OnBeautifyOperationCallback,
        OnShapeOperationCallback, OnExportOperationCallback, OnTapeOperationCallback, OnSmartOperateCallback {

    /**
     * Redoes and undoes a drawing step by adding or removing its strokes in the current stroke
     * list.
     */
    private class DrawStepProcessor extends BaseStepProcessor {
        @Override
        public void processRedo(BaseStep step) {
            LogUtil.d(getTag(DrawModule.this), "realRedo: draw");
            DrawStep drawStep = (DrawStep) step;
            List<Stroke> strokeList = drawStep.getStrokeList();
            vCodeForDrawStepFor(DrawModule.this, drawStep.getStepType(), strokeList, "2");
            // Redone strokes are appended to the end of the list, so they draw above all existing
            // strokes.
            getCurStrokeList(DrawModule.this).addAll(strokeList);
            invokeDrawStrokeList(DrawModule.this, strokeList);
        }

        @Override
        public void processUndo(BaseStep step) {
            DrawStep drawStep = (DrawStep) step;
            List<Stroke> strokeList = drawStep.getStrokeList();
            vCodeForDrawStepFor(DrawModule.this, drawStep.getStepType(), strokeList, "1");
            // When the step holds the live stroke list itself, clearing it gives the same result
            // as removing every element.
            if (getCurStrokeList(DrawModule.this) != strokeList) {
                // The HashSet copy makes each contains check constant time, so the removal stays
                // linear in the list size.
                getCurStrokeList(DrawModule.this).removeAll(new HashSet<>(strokeList));
            } else {
                getCurStrokeList(DrawModule.this).clear();
            }
            redrawStrokeList(strokeList);
        }
    }

    /**
     * Redoes and undoes a scale of the step's strokes about the step's centre point.
     */
    private class ScaleStepProcessor extends BaseStepProcessor {
        private void applyScaling(ScaleStep step, List<Stroke> strokeList, boolean isUndo) {
            LogUtil.d(getTag(DrawModule.this), "scaleFactor: " + step.getScaleFactor());
            // Undo applies the reciprocal about the same centre, for example 2 then 0.5. The
            // step's factor must be nonzero.
            float factor =
                    isUndo ? (1 / step.getScaleFactor()) : step.getScaleFactor();
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.postScale(factor, factor, step.getCenterPointX(),
                    step.getCenterPointY());
            for (Stroke stroke : strokeList) {
                // Pen size and the stroke's scale factor are multiplied by the same factor, so a
                // scale followed by its undo restores them: 4 × 2 = 8, then 8 × 0.5 = 4, up to
                // float rounding.
                float penSize = stroke.getPen().getPenSize();
                stroke.getPen().setPenSize(penSize * factor);
                float scaleFactor = stroke.getScaleFactor();
                stroke.setScaleFactor(scaleFactor * factor);
                DoodleUtil.transformStroke(stroke, scaleMatrix);
            }
        }

        private void processScale(ScaleStep scaleStep, boolean isUndo) {
            commonPreProcess("10", isUndo);

            List<Stroke> strokeList = invokeGetAffectedStrokes(DrawModule.this, scaleStep.getStrokeIdList());
            // Bounds are taken before and after the transform so the redraw covers both the old
            // and the new area.
            RectF oldRect = calculateStrokeBound(strokeList);
            applyScaling(scaleStep, strokeList, isUndo);
            RectF newRect = calculateStrokeBound(strokeList);
            updateRedrawArea(oldRect, newRect);
        }

        @Override
        public void processRedo(BaseStep step) {
            LogUtil.d(getTag(DrawModule.this), "realRedo: scale");
            ScaleStep scaleStep = (ScaleStep) step;
            processScale(scaleStep, false);
        }

        @Override
        public void processUndo(BaseStep step) {
            LogUtil.d(getTag(DrawModule.this), "realRedo: scale");
            ScaleStep scaleStep = (ScaleStep) step;
            processScale(scaleStep, true);
        }
    }

    /**
     * Redoes and undoes a rotation of the step's strokes about the step's centre point.
     */
    private class RotateStepProcessor extends BaseStepProcessor {
        private void applyRotating(RotateStep step, List<Stroke> strokeList, boolean isUndo) {
            Matrix rotateMatrix = new Matrix();
            // Undo rotates by the negated angle about the same pivot, for example 30 then -30
            // degrees.
            float rotateDegree = isUndo ? (-1 * step.getRotateAngle()) : step.getRotateAngle();
            rotateMatrix
                    .postRotate(rotateDegree, step.getCenterPointX(),
                            step.getCenterPointY());
            for (Stroke stroke : strokeList) {
                if (stroke == null) {
                    continue;
                }
                DoodleUtil.transformStroke(stroke, rotateMatrix);

                // Strokes of pen type 3 also keep a rotation value. The same degrees are added to
                // it so that value follows the matrix.
                if (stroke.getPen().getPenType() == 3) {
                    float rotation = stroke.getRotation();
                    stroke.setRotation(rotation + rotateDegree);
                }
            }
        }

        private void processRotate(RotateStep rotateStep, boolean isUndo) {
            commonPreProcess("10", isUndo);

            List<Stroke> strokeList = invokeGetAffectedStrokes(DrawModule.this, rotateStep.getStrokeIdList());
            RectF oldRect = calculateStrokeBound(strokeList);
            applyRotating(rotateStep, strokeList, isUndo);
            RectF newRect = calculateStrokeBound(strokeList);
            updateRedrawArea(oldRect, newRect);
        }

        @Override
        public void processRedo(BaseStep step) {
            RotateStep rotateStep = (RotateStep) step;
            processRotate(rotateStep, false);
        }

        @Override
        public void processUndo(BaseStep step) {
            RotateStep rotateStep = (RotateStep) step;
            processRotate(rotateStep, true);
        }
    }

    /**
     * Redoes and undoes a move by offsetting each stroke by the step's offset, negated on undo.
     */
    private class MoveStepProcessor extends BaseStepProcessor {
        private void processMove(MoveStep step, boolean isUndo) {
            // Ids with no matching stroke are skipped, so the redraw bound covers only the strokes
            // found.
            List<Long> strokeIdList = step.getStrokeIdList();
            List<Stroke> strokeList = new ArrayList<>();
            float disMoveX = isUndo ? (-1 * step.getOffsetX()) : step.getOffsetX();
            float disMoveY = isUndo ? (-1 * step.getOffsetY()) : step.getOffsetY();
            for (long id : strokeIdList) {
                Stroke stroke = DoodleUtil.findStrokeById(getCurStrokeList(DrawModule.this), id);
                if (stroke == null) {
                    continue;
                }

                strokeList.add(stroke);
                ExtendUtil.offset(stroke, disMoveX, disMoveY);
            }

            // The strokes have already been moved, so this bound is the new position. Offsetting
            // it back by the move gives the old area. For example, a move of (+10, +5) with a
            // bound after the move of (10,5,30,25) gives (0,0,20,20), and the union redraws
            // (0,0,30,25).
            RectF oldRect = calculateStrokeBound(strokeList);
            RectF newRect = new RectF(oldRect);
            newRect.offset(-disMoveX, -disMoveY);
            updateRedrawArea(oldRect, newRect);
        }

        @Override
        public void processRedo(BaseStep step) {
            LogUtil.d(getTag(DrawModule.this), "realRedo: move");
            MoveStep moveStep = (MoveStep) step;
            processMove(moveStep, false);
        }

        @Override
        public void processUndo(BaseStep step) {
            LogUtil.d(getTag(DrawModule.this), "realUndo: move");
            MoveStep moveStep = (MoveStep) step;
            processMove(moveStep, true);
        }
    }

    /**
     * Redoes and undoes deletion and canvas clearing, covering both the base layer and the stroke
     * flags.
     */
    private class DeleteStepProcessor extends BaseStepProcessor {
        private void drawEraserOnBaseLayer() {
            // The helper's lock is held so its erase stroke list cannot change while the base
            // layer is drawn.
            synchronized (getEraserHelper(DrawModule.this).getLockForCurEraseStrokeList()) {
                getEraserHelper(DrawModule.this).drawBaseLayerEraser(getCurCanvasWidth(DrawModule.this));
            }
        }

        private List<Stroke> buildDeleteStrokes(List<Long> strokeIdList, boolean isUndo) {
            List<Stroke> deleteStrokeList = new ArrayList<>();
            if (strokeIdList != null && !strokeIdList.isEmpty()) {
                List<Stroke> foundStrokeList = DoodleUtil.findStrokeListById(getCurStrokeList(DrawModule.this),
                        strokeIdList);
                for (Stroke stroke : foundStrokeList) {
                    // Deleted strokes stay in the list and are only flagged. Redo sets the flag
                    // and undo clears it. Ids with no matching stroke are ignored.
                    stroke.setClearByDelete(!isUndo);
                }
                deleteStrokeList.addAll(foundStrokeList);
            }
            return deleteStrokeList;
        }

        private void notifyInvalidateAndStatusChange(boolean isUndo) {
            invokeInvalidate(DrawModule.this);

            if (getDrawStatusListener(DrawModule.this) != null) {
                getDrawStatusListener(DrawModule.this)
                        .onStepChanged(isUndo ? StepType.UNDO : StepType.REDO);
            }
        }

        private void performBaseLayerAction(boolean isUndo, List<Long> strokeIdList) {
            // The flag is set to the target state before the bitmap work.
            getEraserHelper(DrawModule.this).setHasClearBaseLayer(!isUndo);
            if (isUndo) {
                drawEraserOnBaseLayer();
            } else {
                getEraserHelper(DrawModule.this).recycleBaseLayerBitmap();
            }
            // A step with no stroke ids gets no redrawStrokeList afterwards, so invalidation and
            // notification happen here.
            if (strokeIdList == null) {
                notifyInvalidateAndStatusChange(isUndo);
            }
        }

        private void handleBaseLayerCondition(boolean isUndo, boolean isClearCanvas,
                                              List<Long> strokeIdList) {
            if (isClearCanvas) {
                // With no base layer there is nothing to clear or restore.
                if (getEraserHelper(DrawModule.this).getBaseLayer() == null) {
                    return;
                }
                // This acts only when the current state differs from the target: undo needs a
                // cleared base layer and redo needs an uncleared one. Repeating the same direction
                // therefore does nothing.
                if (isUndo == getEraserHelper(DrawModule.this).hasClearBaseLayer()) {
                    performBaseLayerAction(isUndo, strokeIdList);
                }
            }
        }

        private void vCodeReport(int stepType, boolean isUndo) {
            String vCode = "5";
            // Step types 101 and 102 report their own codes. Every other type reports "5".
            switch (stepType) {
                case 101:
                    vCode = "7";
                    break;
                case 102:
                    vCode = "8";
                    break;
                default:
                    break;
            }
            commonPreProcess(vCode, isUndo);
        }

        private void handleDeleteOperation(DeleteStep deleteStep, boolean isUndo) {
            List<Long> strokeIdList = deleteStep.getStrokeIdList();
            boolean isClearCanvas = deleteStep.isClearCanvas();

            vCodeReport(deleteStep.getStepType(), isUndo);

            handleBaseLayerCondition(isUndo, isClearCanvas, strokeIdList);

            // A null id list means a canvas clear that only touched the base layer, handled above.
            if (strokeIdList == null) {
                return;
            }

            List<Stroke> deleteStrokeList = buildDeleteStrokes(strokeIdList, isUndo);

            redrawStrokeList(deleteStrokeList);
        }

        @Override
        public void processRedo(BaseStep step) {
            LogUtil.d(getTag(DrawModule.this), "realRedo: delete");
            DeleteStep deleteStep = (DeleteStep) step;
            handleDeleteOperation(deleteStep, false);
        }

        @Override
        public void processUndo(BaseStep step) {
            LogUtil.d(getTag(DrawModule.this), "DeleteStepProcessor processUndo");
            DeleteStep deleteStep = (DeleteStep) step;
            handleDeleteOperation(deleteStep, true);
        }
    }

    /**
     * Redoes and undoes point erasing by swapping origin strokes with their split pieces.
     */
    private class PointEraseStepProcessor extends BaseStepProcessor {
        @Override
        public void processRedo(BaseStep step) {
            LogUtil.d(getTag(DrawModule.this), "realRedo: eraser");
            PointEraseStep pointEraseStep = (PointEraseStep) step;
            commonPreProcess("5", false);
            // The base layer is restored before any stroke-level change.
            getEraserHelper(DrawModule.this).redoForBaseLayer();

            List<SplitStroke> splitStrokeList = pointEraseStep.getSplitStrokeList();
            if (splitStrokeList != null && !splitStrokeList.isEmpty()) {
                List<Stroke> affectedElements = new ArrayList<>();
                for (SplitStroke splitStroke : splitStrokeList) {
                    Stroke originStroke = splitStroke.getOriginStroke();
                    affectedElements.addAll(splitStroke.getRemoveStrokeList());
                    List<Stroke> elementList = splitStroke.getStrokeElementList();
                    // An empty element list means the whole origin stroke was erased
                    if (!elementList.isEmpty()) {
                        // The pieces are inserted directly after the origin, and then the origin
                        // is removed, so they take its place in drawing order. With the origin at
                        // index 2 and pieces A and B, A ends at 2 and B at 3. This expects the
                        // origin to be in the current list.
                        int index = getCurStrokeList(DrawModule.this).indexOf(originStroke);
                        for (int i = 0; i < elementList.size(); ++i) {
                            getCurStrokeList(DrawModule.this).add(index + 1 + i, elementList.get(i));
                        }
                        getCurStrokeList(DrawModule.this).remove(originStroke);

                        for (Stroke stroke : elementList) {
                            // Textured strokes whose texture visibility changed need a redraw
                            if (originStroke.getPen()
                                    .getPenType() == 100) {
                                if (stroke.isHideTexture() != originStroke.isHideTexture()) {
                                    affectedElements.add(stroke);
                                }
                            }
                        }
                    } else {
                        // When the whole stroke is erased, it stays in the list and is only
                        // flagged.
                        originStroke.setClearByPointErase(true);
                    }
                }
                redrawStrokeList(affectedElements);
            } else {
                // With no split records only the base layer changed, so invalidate and notify
                // directly.
                invokeInvalidate(DrawModule.this);

                if (getDrawStatusListener(DrawModule.this) != null) {
                    getDrawStatusListener(DrawModule.this).onStepChanged(StepType.REDO);
                }
            }
        }

        @Override
        public void processUndo(BaseStep step) {
            LogUtil.d(getTag(DrawModule.this), "PointEraseStepProcessor processUndo: eraser");
            PointEraseStep pointEraseStep = (PointEraseStep) step;
            commonPreProcess("5", true);
            getEraserHelper(DrawModule.this).undoForBaseLayer();

            List<SplitStroke> splitStrokeList = pointEraseStep.getSplitStrokeList();
            if (splitStrokeList != null && !splitStrokeList.isEmpty()) {
                List<Stroke> affectedElements = new ArrayList<>();
                // Records are reverted in the reverse of redo order, so each record finds the list
                // as its own redo left it.
                for (int i = splitStrokeList.size() - 1; i >= 0; --i) {
                    SplitStroke splitStroke = splitStrokeList.get(i);
                    Stroke originStroke = splitStroke.getOriginStroke();
                    affectedElements.addAll(splitStroke.getRemoveStrokeList());
                    List<Stroke> elementList = splitStroke.getStrokeElementList();
                    // An empty element list means the whole origin stroke was erased
                    if (!elementList.isEmpty()) {
                        // The origin goes back at the slot of its first piece, which restores its
                        // drawing order before the pieces are removed.
                        int index = getCurStrokeList(DrawModule.this).indexOf(elementList.get(0));
                        // This leaves without touching the remaining records and without a redraw.
                        if (index < 0) {
                            LogUtil.e(getTag(DrawModule.this),
                                    "PointEraseStepProcessor processUndo: index is invalid");
                            return;
                        }
                        getCurStrokeList(DrawModule.this).add(index, originStroke);
                        for (Stroke stroke : elementList) {
                            getCurStrokeList(DrawModule.this).remove(stroke);

                            // Textured strokes whose texture visibility changed need a redraw
                            if (originStroke.getPen()
                                    .getPenType() == 100) {
                                if (stroke.isHideTexture() != originStroke.isHideTexture()) {
                                    affectedElements.add(stroke);
                                }
                            }
                        }
                    } else {
                        originStroke.setClearByPointErase(false);
                    }
                }
                redrawStrokeList(affectedElements);
            } else {
                invokeInvalidate(DrawModule.this);

                if (getDrawStatusListener(DrawModule.this) != null) {
                    getDrawStatusListener(DrawModule.this).onStepChanged(StepType.UNDO);
                }
            }
        }
    }

    private interface StepProcessor {
        /**
         * 执行重做
         *
         * @param step 绘制步骤
         */
        void processRedo(BaseStep step);

        /**
         * 执行撤销
         *
         * @param step 绘制步骤
         */
        void processUndo(BaseStep step);
    }

    /**
     * Shared reporting and partial redraw helpers for all step processors.
     */
    private abstract class BaseStepProcessor implements StepProcessor {
        protected void commonPreProcess(String typeCode, boolean isUndo) {
            // Undo reports "1" and redo reports "2", the same codes the draw step uses.
            VCodeUtils.undoRedoVCodeEvent(typeCode, isUndo ? "1" : "2", getContext(DrawModule.this));
        }

        protected RectF calculateStrokeBound(List<Stroke> strokeList) {
            return getRedrawBoundOfStrokeList(strokeList, true);
        }

        protected void updateRedrawArea(RectF oldRect, RectF newRect) {
            RectF bound = new RectF();
            // The union of both rectangles, for example (0,0,20,20) and (10,5,30,25) give
            // (0,0,30,25).
            bound.set(Math.min(oldRect.left, newRect.left), Math.min(oldRect.top, newRect.top),
                    Math.max(oldRect.right, newRect.right), Math.max(oldRect.bottom, newRect.bottom));
            partRedraw(bound);
        }

        protected void partRedraw(RectF bound) {
            // A copy of the visible rect is passed, so the callee cannot change the module's own
            // rect.
            DrawModule.this.partRedraw(getCurCanvasWidth(DrawModule.this), getCurCanvasHeight(DrawModule.this),
                    new Rect(getContentViewVisibleRect2(DrawModule.this)),
                    bound, true, true, false, false, false,
                    false, false);
        }
    }
}
