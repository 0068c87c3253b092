package com.vivo.penengine.engine.draw;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import com.vivo.doodle.engine.entity.DoodleRecorder;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.doodle.engine.entity.Point;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.common.entity.TapeState;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.MathUtil;
import com.vivo.penengine.common.util.WindowUtil;
import com.vivo.penengine.engine.draw.beautify.OnBeautifyOperationCallback;
import com.vivo.penengine.engine.draw.color.OnChangeColorOperationCallback;
import com.vivo.penengine.engine.draw.eraser.OnEraserOperationCallback;
import com.vivo.penengine.engine.draw.export.OnExportOperationCallback;
import com.vivo.penengine.engine.draw.lasso.OnLassoOperationCallback;
import com.vivo.penengine.engine.draw.shape.OnShapeOperationCallback;
import com.vivo.penengine.engine.draw.smart.general.ISmartAssistant;
import com.vivo.penengine.engine.draw.smart.general.callback.OnSmartOperateCallback;
import com.vivo.penengine.engine.draw.tape.ITapeHelper;
import com.vivo.penengine.engine.draw.tape.OnTapeOperationCallback;
import com.vivo.penengine.engine.entity.step.BaseStep;
import com.vivo.penengine.engine.entity.step.BeautifyStep;
import com.vivo.penengine.engine.entity.step.ChangeColorStep;
import com.vivo.penengine.engine.util.DoodleUtil;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 绘制操作相关能力类
 */
public class DrawModule implements IDrawModule,
        VivoStylusGestureManager.OnGestureCallback, OnLassoOperationCallback,
        OnEraserOperationCallback, OnChangeColorOperationCallback,
        OnBeautifyOperationCallback, OnShapeOperationCallback, OnExportOperationCallback,
        OnTapeOperationCallback, OnSmartOperateCallback {
    private ISmartAssistant mSmartAssistant;

    private ITapeHelper mTapeHelper;

    private String TAG = "DrawModule";

    private final Object mLockForStrokesRect = new Object();

    // 主线程handler
    private final MainHandler mMainHandler = new MainHandler(Looper.getMainLooper());

    private int mCurCanvasWidth = -1;

    private final Rect mContentViewVisibleRect = new Rect();

    /**
     * This is the union of redraw bounds of all strokes. The reference is replaced in
     * updateStrokesRect, so read and write it only while holding mLockForStrokesRect.
     */
    private RectF mStrokesRectF = new RectF();

    @Override
    public void updateBackgroundIfNeed(RectF redrawRect) {
        // The dirty rect is split into the part inside mContentViewVisibleRect and up to four
        // bands around it. The visible part is refreshed on the main thread; the bands are redrawn
        // as background. A null or empty rect does nothing.
        if (redrawRect != null && !redrawRect.isEmpty()) {
            RectF visibleRedrawRect = MathUtil.intersection(redrawRect, new RectF(mContentViewVisibleRect));
            LogUtil.d(TAG, "updateBackgroundIfNeed: redraw rect=" + redrawRect);
            if (visibleRedrawRect == null) {
                // 与可视区域无交集，整块按背景重绘
                List<RectF> redrawRectList = new ArrayList<>();
                redrawRectList.add(redrawRect);
                partRedrawBackground(redrawRectList, getCurAndFormulaStrokes(), true, true);
                return;
            }
            // 可视部分在主线程处理，其余左、上、右、下四块按背景重绘
            RectF visibleRectCopy = new RectF(visibleRedrawRect);
            // This is posted rather than called, so the visible refresh runs later on the main
            // looper, independently of the band redraw below. Both arguments are separate objects
            // from anything this method keeps.
            mMainHandler.post(() -> updateVisibleBackground(visibleRectCopy, visibleRedrawRect));
            List<RectF> redrawRectList = new ArrayList<>();
            // The left and right bands take the full height of redrawRect, while the top and
            // bottom bands take only the visible width, so the bands never overlap. With redraw
            // (0,0,100,100) and visible (20,30,80,70): left (0,0,20,100), top (20,0,80,30), right
            // (80,0,100,100), bottom (20,70,80,100).
            RectF leftRect = new RectF(redrawRect.left, redrawRect.top, visibleRedrawRect.left, redrawRect.bottom);
            // A band is empty when the visible rect touches that edge of redrawRect, and it is
            // then skipped. The same rule applies to the other three bands.
            if (!leftRect.isEmpty() && !leftRect.equals(visibleRedrawRect)) {
                LogUtil.d(TAG, "updateBackgroundIfNeed: left=" + leftRect);
                redrawRectList.add(leftRect);
            }
            RectF topRect = new RectF(visibleRedrawRect.left, redrawRect.top, visibleRedrawRect.right,
                    visibleRedrawRect.top);
            if (!topRect.isEmpty() && !topRect.equals(visibleRedrawRect)) {
                LogUtil.d(TAG, "updateBackgroundIfNeed: top=" + topRect);
                redrawRectList.add(topRect);
            }
            RectF rightRect = new RectF(visibleRedrawRect.right, redrawRect.top, redrawRect.right, redrawRect.bottom);
            if (!rightRect.isEmpty() && !rightRect.equals(visibleRedrawRect)) {
                LogUtil.d(TAG, "updateBackgroundIfNeed: right=" + rightRect);
                redrawRectList.add(rightRect);
            }
            RectF bottomRect = new RectF(visibleRedrawRect.left, visibleRedrawRect.bottom, visibleRedrawRect.right,
                    redrawRect.bottom);
            if (!bottomRect.isEmpty() && !bottomRect.equals(visibleRedrawRect)) {
                LogUtil.d(TAG, "updateBackgroundIfNeed: bottom=" + bottomRect);
                redrawRectList.add(bottomRect);
            }
            partRedrawBackground(redrawRectList, getCurAndFormulaStrokes(), true, true);
        }
    }

    @Override
    public void updateContentRangeByStroke(Stroke stroke) {
        RectF boundOfStroke = DoodleUtil.getBoundOfStroke(stroke,
                DoodleUtil.getRedrawPenRadius(stroke, getPenSizeScaleRatioForCurrentPen(mCurCanvasWidth)));
        // The read of mStrokesRectF and its update must stay under the same lock used by
        // updateStrokesRect. Otherwise a concurrent full recompute could be overwritten by a stale
        // union.
        synchronized (mLockForStrokesRect) {
            // The content range only grows here. It shrinks only when updateStrokesRect recomputes
            // it from all current and formula strokes.
            RectF unionRect = MathUtil.union(mStrokesRectF, boundOfStroke);
            mStrokesRectF.set(unionRect);
        }
        mTapeHelper.addTapeToPath(stroke);
    }

    @Override
    public void updateEquationResultVisibility(long equationId, int index, boolean visible) {
        // Requests are dropped silently while the smart assistant is disabled.
        if (!isSmartAssistantEnable()) {
            return;
        }
        mSmartAssistant.updateEquationResultVisibility(equationId, index, visible);
    }

    @Override
    public void updateStrokesRect() {
        synchronized (mLockForStrokesRect) {
            // A full recompute replaces the incrementally grown range, for example after strokes
            // were removed. The tape path is refreshed after the lock is released.
            mStrokesRectF = getRedrawBoundOfStrokeList(getCurAndFormulaStrokes(), true);
        }
        updateTapePath();
    }

    // region window listener

    @Override
    public void updateWindowState(WindowUtil.ActivityWindowState state) {
        LogUtil.d(TAG, "window state=" + state);
    }

    @Override
    public void visibilityChanged(int visibility) {
        boolean visible = visibility == View.VISIBLE;
        LogUtil.d(TAG, "visibilityChanged: visible=" + visible);
        // Any state other than VISIBLE, including INVISIBLE and GONE, counts as hidden.
        if (!visible) {
            updateWritingVibratePenTypeIfNeed(-1);
        }
        updateFilterNumForEraser();
        releaseFrameRateHandle();

        // The ink surface view is recreated only on becoming visible, after the eraser filter and
        // frame-rate handle have been updated.
        if (visible) {
            removeAndRecreateInkSurfaceView();
        }
    }

    @Override
    public void windowFocusChanged(boolean hasWindowFocus) {
        LogUtil.d(TAG, "windowFocusChanged: focus=" + hasWindowFocus);
        if (!hasWindowFocus) {
            updateWritingVibratePenTypeIfNeed(-1);
        }
    }
    // endregion

    // region handler

    // 主线程消息处理
    public class MainHandler extends Handler {

        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the module is released, every queued main-thread message is discarded before
            // the switch, including ones sent before the release.
            if (DrawModule.isReleased(DrawModule.this)) {
                return;
            }
            switch (msg.what) {
                case 769:
                    DrawModule.invokeDrawForDownOnMainThread(DrawModule.this, (Point) msg.obj);
                    break;
                case 770: {
                    Bundle moveBundle = msg.getData();
                    // The bundle keys must match the ones used by the sender. A missing key yields
                    // null, false or zero rather than an error.
                    List<Point> validList = moveBundle.getParcelableArrayList("points");
                    Point point = moveBundle.getParcelable("bezier_point");
                    Point realPoint = moveBundle.getParcelable("real_point");
                    boolean isLastDown = moveBundle.getBoolean("last_is_down");
                    float rotation = moveBundle.getFloat("rotation");
                    int touchPointSize = moveBundle.getInt("touch_point_size");
                    DrawModule.invokeDrawForMoveOnMainThread(DrawModule.this, validList, point, realPoint, isLastDown,
                            rotation, touchPointSize);
                    break;
                }
                case 771: {
                    Bundle upBundle = msg.getData();
                    boolean isLastDown = upBundle.getBoolean("last_is_down");
                    List<Point> upValidList = upBundle.getParcelableArrayList("points");
                    float upRotation = upBundle.getFloat("rotation");
                    RectF strokeBound = upBundle.getParcelable("stroke_bound");
                    List<Point> records = upBundle.getParcelableArrayList("total_points");
                    DrawModule.invokeDrawForUpOnMainThread(DrawModule.this, upValidList, isLastDown, upRotation,
                            strokeBound, records);
                    break;
                }
                case 772:
                    DrawModule.invokeCancelOnMainThread(DrawModule.this);
                    break;
                case 773:
                    DrawModule.releaseFrameRateHandleOf(DrawModule.this);
                    break;
                default:
                    break;
            }
        }
    }

    // 绘制线程消息处理
    public class DrawHandler extends Handler {

        public DrawHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The same release check applies here, so draw-thread work queued before release never
            // runs.
            if (DrawModule.isReleased(DrawModule.this)) {
                return;
            }
            switch (msg.what) {
                case 256:
                    DrawModule.invokeRedrawCanvas(DrawModule.this, msg.arg1, msg.arg2, (Rect) msg.obj);
                    break;
                case 257:
                    DrawModule.this.realUndo(msg.arg1 == 1);
                    break;
                case 258:
                    DrawModule.invokeRealRedo(DrawModule.this);
                    break;
                case 259:
                    DrawModule.getLassoHelper(DrawModule.this).clearLassoMode();
                    break;
                case 260:
                    DrawModule.invokeRealDraw(DrawModule.this, false);
                    break;
                case 261:
                    DrawModule.invokeHandleMotionEvent(DrawModule.this, (MotionEvent) msg.obj);
                    break;
                case 262:
                    DrawModule.invokeExport(DrawModule.this, (String) msg.obj);
                    break;
                case 263: {
                    Bundle tapeBundle = msg.getData();
                    String loadPath = tapeBundle.getString("load_path");
                    TapeState tapeState = (TapeState) tapeBundle.getSerializable("tape_state");
                    DrawModule.invokeLoadTape(DrawModule.this, loadPath, tapeState);
                    break;
                }
                case 264:
                    DrawModule.invokeUpdatePen(DrawModule.this, (Pen) msg.obj);
                    break;
                case 265:
                    DrawModule.invokeDrawBitmap(DrawModule.this, (Bitmap) msg.obj);
                    break;
                case 272:
                    DrawModule.invokeUpdateCanvasSize(DrawModule.this, msg.arg1, msg.arg2);
                    break;
                case 273:
                    DrawModule.invokeUpdateCanvasOffset(DrawModule.this, msg.arg1, msg.arg2);
                    break;
                case 274:
                    DrawModule.invokeRedrawAll(DrawModule.this);
                    break;
                case 275: {
                    Bundle redrawBundle = msg.getData();
                    int canvasWidth = redrawBundle.getInt("canvas_width");
                    int canvasHeight = redrawBundle.getInt("canvas_height");
                    Rect visibleRect = redrawBundle.getParcelable("visible_rect");
                    List<RectF> drawAreaList = redrawBundle.getParcelableArrayList("draw_areas");
                    DrawModule.invokePartRedraw(DrawModule.this, canvasWidth, canvasHeight, visibleRect, drawAreaList);
                    break;
                }
                case 276:
                    DrawModule.invokeRedrawStrokeList(DrawModule.this, DrawModule.this.getCurAndFormulaStrokes(), true);
                    break;
                case 277: {
                    // Lasso state is read when the message is handled, not when it was sent; only
                    // the target color travels in arg1.
                    long changeColorId = DrawModule.getLassoHelper(DrawModule.this).getChangeColorId();
                    int targetColor = msg.arg1;
                    List<Long> lassoStrokeIdList = DrawModule.getLassoHelper(DrawModule.this).getLassoStrokeIdList();
                    Set<Integer> lassoColorSet = DrawModule.getLassoHelper(DrawModule.this).getLassoColorSet();
                    boolean adjustSizeMode = DrawModule.getLassoHelper(DrawModule.this).isAdjustSizeMode();
                    PointF adjustCenterPoint = DrawModule.getLassoHelper(DrawModule.this).getAdjustCenterPoint();
                    float rotateAngle = DrawModule.getLassoHelper(DrawModule.this).getRotateAngle();
                    float scaleFactor = DrawModule.getLassoHelper(DrawModule.this).getScaleFactor();
                    // The lasso color set is updated only when the color change reports success.
                    if (DrawModule.getChangeColorHelper(DrawModule.this)
                            .realChangeLassoColor(changeColorId, targetColor, lassoStrokeIdList, lassoColorSet,
                                    adjustSizeMode, rotateAngle, scaleFactor, adjustCenterPoint)) {
                        DrawModule.getLassoHelper(DrawModule.this).updateLassoColorSet(targetColor);
                    }
                    break;
                }
                case 278:
                    DrawModule.this.realDrawByDoodleRecorder((DoodleRecorder) msg.obj);
                    break;
                case 288: {
                    Bundle beautifyBundle = msg.getData();
                    long beautifyId = beautifyBundle.getLong("beautify_id");
                    String fontName = beautifyBundle.getString("beautify_font_name");
                    int beautifyLevel = beautifyBundle.getInt("beautify_level");
                    RectF lassoStrokeBound = DrawModule.getLassoHelper(DrawModule.this).getLassoStrokeBound();
                    // The beautify id list is copied, so the helper works on its own list. The
                    // other lasso values are read live at handling time.
                    ArrayList beautifyStrokeIdList = new ArrayList<>(
                            DrawModule.getLassoHelper(DrawModule.this).getLassoStrokeIdListForBeautify());
                    List<Long> lassoStrokeIdList = DrawModule.getLassoHelper(DrawModule.this).getLassoStrokeIdList();
                    float scaleRatio = DrawModule.invokeGetPenSizeScaleRatioForCanvas(DrawModule.this,
                            DrawModule.getCurCanvasWidth(DrawModule.this));
                    DrawModule.getBeautifyHelper(DrawModule.this)
                            .beautifyStrokeList(beautifyId, beautifyStrokeIdList, fontName, beautifyLevel,
                                    DrawModule.getLassoHelper(DrawModule.this).getRotateAngle(),
                                    DrawModule.getLassoHelper(DrawModule.this).getScaleRatio(),
                                    DrawModule.getLassoHelper(DrawModule.this).getAdjustCenterPoint(),
                                    lassoStrokeBound, lassoStrokeIdList, scaleRatio);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * This holds the previous and current view size together so a size change can be compared in
     * one place.
     */
    private static class ViewSizeInternal {
        int oldWidth;
        int oldHeight;
        int curWidth;
        int curHeight;
    }

    // endregion

    static class OffscreenDrawResult {
        Rect tapeRect;
        Bitmap tapeBitmap;
        Rect rect;
        Bitmap bitmap;

        /**
         * The private constructor limits creation to DrawModule. One instance carries the tape
         * image and the content image, each with its own rect.
         */
        private OffscreenDrawResult() {
        }
    }

    // region step Processor

    private interface StepProcessor {
        /**
         * Each processor handles one step type and casts the step to it, so a step of the wrong
         * type throws ClassCastException.
         */
        void processRedo(BaseStep step);

        void processUndo(BaseStep step);
    }

    private class ChangeColorStepProcessor extends BaseStepProcessor {

        /**
         * strokeList and colorList are parallel: colorList.get(i) is the color for
         * strokeList.get(i), so colorList must be at least as long as strokeList.
         */
        private void changeStrokeColor(List<Stroke> strokeList, List<Integer> colorList) {
            for (int i = 0; i < strokeList.size(); i++) {
                strokeList.get(i).getPen().setPenColor(colorList.get(i));
            }
        }


        @Override
        public void processRedo(BaseStep step) {
            ChangeColorStep changeColorStep = (ChangeColorStep) step;
            List<Long> strokeIds = changeColorStep.getStrokeIdList();
            int targetColor = changeColorStep.getTargetColor();
            LogUtil.d(DrawModule.getTag(DrawModule.this), "realRedo: change color, id list size=" + strokeIds.size());
            List<Stroke> strokeList = DoodleUtil.findStrokeListById(DrawModule.getStrokeList(DrawModule.this), strokeIds);
            // If any id is no longer found, redo stops before changing anything, so a partial
            // recolor never happens.
            if (strokeIds.size() != strokeList.size()) {
                return;
            }

            // The pre-process step runs only after validation and before the colors are mutated.
            commonPreProcess("12", false);
            for (Stroke stroke : strokeList) {
                stroke.getPen().setPenColor(targetColor);
            }

            // 颜色变更后需要重绘
            RectF strokeBound = calculateStrokeBound(strokeList);
            LogUtil.d(DrawModule.getTag(DrawModule.this), "ChangeColorStepProcessor processRedo:: bound->" + strokeBound);
            partRedraw(strokeBound);
        }

        @Override
        public void processUndo(BaseStep step) {
            ChangeColorStep changeColorStep = (ChangeColorStep) step;
            List<Long> strokeIds = changeColorStep.getStrokeIdList();
            List<Integer> colors = changeColorStep.getStrokeColorList();
            LogUtil.d(DrawModule.getTag(DrawModule.this),
                    "ChangeColorStepProcessor processUndo: change color, id list size=" + strokeIds.size()
                    + ", color list size=" + colors.size());
            // Undo stops before any change when the id list and the saved color list differ in
            // length.
            if (strokeIds.size() != colors.size()) {
                return;
            }

            commonPreProcess("12", true);
            List<Stroke> strokeList = DoodleUtil.findStrokeListById(DrawModule.getStrokeList(DrawModule.this), strokeIds);
            changeStrokeColor(strokeList, colors);

            // 颜色变动后需要按照区域重新绘制
            RectF strokeBound = calculateStrokeBound(strokeList);
            LogUtil.d(DrawModule.getTag(DrawModule.this), "ChangeColorStepProcessor processUndo:: bound->" + strokeBound);
            partRedraw(strokeBound);
        }
    }

    private class BeautifyStepProcessor extends BaseStepProcessor {
        @Override
        public void processRedo(BaseStep step) {
            LogUtil.d(DrawModule.getTag(DrawModule.this), "realRedo: beautify");
            BeautifyStep beautifyStep = (BeautifyStep) step;
            List<Long> originStrokeIdList = beautifyStep.getOriginStrokeIdList();
            List<Stroke> beautifyStrokeList = beautifyStep.getBeautifyStrokeList();
            List<Stroke> strokeList = DoodleUtil.findStrokeListById(DrawModule.getStrokeList(DrawModule.this),
                    originStrokeIdList);
            // 设置标记清除笔迹
            for (Stroke stroke : strokeList) {
                if (stroke.getPen().getPenType() == 100) {
                    continue;
                }
                stroke.setClearByDelete(true);
            }
            // The beautified strokes are appended, so they draw above the existing ones.
            DrawModule.getStrokeList(DrawModule.this).addAll(beautifyStrokeList);

            // 计算原始笔迹区域和美化后的笔迹区域，用于局部刷新
            RectF originStrokeBound = DoodleUtil.getBoundOfStrokeList(strokeList,
                    DrawModule.invokeGetPenSizeScaleRatioForCanvas(DrawModule.this,
                            DrawModule.getCurCanvasWidth(DrawModule.this)), false);
            RectF beautifyStrokeBound = DoodleUtil.getBoundOfStrokeList(beautifyStrokeList,
                    DrawModule.invokeGetPenSizeScaleRatioForCanvas(DrawModule.this,
                            DrawModule.getCurCanvasWidth(DrawModule.this)), false);
            // The redraw area must cover both the old strokes being cleared and the new ones being
            // drawn. Either bound alone would leave stale or missing pixels.
            RectF canvasRectF = MathUtil.union(originStrokeBound, beautifyStrokeBound);
            partRedraw(canvasRectF);
        }

        @Override
        public void processUndo(BaseStep step) {
            LogUtil.d(DrawModule.getTag(DrawModule.this), "realUndo: beautify");
            BeautifyStep beautifyStep = (BeautifyStep) step;
            List<Long> originStrokeIdList = beautifyStep.getOriginStrokeIdList();
            List<Stroke> beautifyStrokeList = beautifyStep.getBeautifyStrokeList();
            List<Stroke> strokeList = DoodleUtil.findStrokeListById(DrawModule.getStrokeList(DrawModule.this),
                    originStrokeIdList);
            for (Stroke stroke : strokeList) {
                if (stroke.getPen().getPenType() == 100) {
                    continue;
                }
                stroke.setClearByDelete(false);
            }

            for (Stroke stroke : beautifyStrokeList) {
                if (stroke.getPen().getPenType() == 100) {
                    continue;
                }
                // 移除美化后的笔迹
                DrawModule.getStrokeList(DrawModule.this).remove(stroke);
            }

            // 计算原始笔迹区域和美化后的笔迹区域，用于局部刷新
            RectF originStrokeBound = DoodleUtil.getBoundOfStrokeList(strokeList,
                    DrawModule.invokeGetPenSizeScaleRatioForCanvas(DrawModule.this,
                            DrawModule.getCurCanvasWidth(DrawModule.this)), false);
            RectF beautifyStrokeBound = DoodleUtil.getBoundOfStrokeList(beautifyStrokeList,
                    DrawModule.invokeGetPenSizeScaleRatioForCanvas(DrawModule.this,
                            DrawModule.getCurCanvasWidth(DrawModule.this)), false);
            // The same union of bounds as redo is used, so undo repaints exactly the area redo
            // touched.
            RectF canvasRectF = MathUtil.union(originStrokeBound, beautifyStrokeBound);
            partRedraw(canvasRectF);
        }
    }

    // endregion
}
