package com.vivo.penengine.engine.draw;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.MathUtil;
import com.vivo.penengine.engine.draw.beautify.OnBeautifyOperationCallback;
import com.vivo.penengine.engine.draw.color.OnChangeColorOperationCallback;
import com.vivo.penengine.engine.draw.eraser.IEraserHelper;
import com.vivo.penengine.engine.draw.eraser.OnEraserOperationCallback;
import com.vivo.penengine.engine.draw.export.OnExportOperationCallback;
import com.vivo.penengine.engine.draw.lasso.ILassoHelper;
import com.vivo.penengine.engine.draw.lasso.OnLassoOperationCallback;
import com.vivo.penengine.engine.draw.shape.IShapeHelper;
import com.vivo.penengine.engine.draw.shape.OnShapeOperationCallback;
import com.vivo.penengine.engine.draw.smart.general.ISmartAssistant;
import com.vivo.penengine.engine.draw.smart.general.callback.OnSmartOperateCallback;
import com.vivo.penengine.engine.draw.tape.ITapeHelper;
import com.vivo.penengine.engine.draw.tape.OnTapeOperationCallback;
import com.vivo.penengine.engine.entity.SplitStroke;
import com.vivo.penengine.engine.entity.step.BaseStep;
import com.vivo.penengine.engine.entity.step.BeautifyStep;
import com.vivo.penengine.engine.entity.step.DrawFormulaResultStep;
import com.vivo.penengine.engine.entity.step.DrawStep;
import com.vivo.penengine.engine.entity.step.MoveStep;
import com.vivo.penengine.engine.entity.step.PointEraseStep;
import com.vivo.penengine.engine.entity.step.RotateStep;
import com.vivo.penengine.engine.entity.step.ScaleStep;
import com.vivo.penengine.engine.util.DoodleUtil;
import com.vivo.penengine.engine.util.ExtendUtil;
import com.vivo.penengine.engine.view.BackgroundView;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import java.util.ArrayList;
import java.util.List;

/**
 * Drawing core. It routes touch events to the shape helper, the tape helper and the draw handler,
 * keeps the current strokes and the undo/redo steps, and rescales them all when the canvas width
 * changes. Undo, redo and the stroke bound each have their own lock.
 */
public class DrawModule implements IDrawModule, VivoStylusGestureManager.OnGestureCallback, OnLassoOperationCallback,
        OnEraserOperationCallback, OnChangeColorOperationCallback,
        OnBeautifyOperationCallback, OnShapeOperationCallback,
        OnExportOperationCallback, OnTapeOperationCallback, OnSmartOperateCallback {
    private String TAG = "DrawModule";
    private final Object mLockForUndoStack = new Object();
    private final List<Stroke> mCurStrokeList = new ArrayList<>();
    private final Object mLockForStrokesRect = new Object();
    private final MainHandler mMainHandler = new MainHandler(Looper.getMainLooper());
    private RectF mStrokesRectF = new RectF();
    private boolean mIsBluetoothPenConnected = false;
    /**
     * -1 means no override, so the current pen's type is used.
     */
    private int mSettingPenType = -1;
    /**
     * -1 marks that no point-erase position is set.
     */
    private float mLastXForPointErase = -1;
    private float mLastYForPointErase = -1;
    private final View mContentView;
    private ILassoHelper mLassoHelper;
    private int mCanvasWidthForSave;
    private final BackgroundView mBackgroundView;
    private final Paint mCanvasPaint;
    private final Pen mCurrentPen;
    private boolean mHasDownEvent;
    private boolean mNeedPendingEvents;
    /**
     * Each entry pairs the content width at a cached down with that gesture's copied events.
     */
    private final List<Pair<Integer, List<MotionEvent>>> mPendingTouchDataList = new ArrayList<>();
    private int mCountForEraser = 0;
    private int mFilterNumForEraser = 1;
    private final List<BaseStep> mUndoStepList = new ArrayList<>();
    private final Object mLockForRedoStack = new Object();
    private final List<BaseStep> mRedoStepList = new ArrayList<>();
    private IEraserHelper mEraserHelper;
    private IShapeHelper mShapeHelper;
    private ITapeHelper mTapeHelper;
    private int mRefreshRate;
    private int mTargetWritingVibrateWaveform;
    private final Context mContext;
    private boolean mEnableLocalRenderMode;
    /**
     * Above zero while the canvas size is being set; gestures that start meanwhile are cached.
     */
    private int mCountOfSetCanvasSize;
    private RectF mTempLassoRectF;
    private ISmartAssistant mSmartAssistant;
    private DrawHandler mDrawHandler;

    private void scaleStrokeIfNeed(int lastWidth, int currentWidth) {
        LogUtil.d(TAG, "scaleStrokeIfNeed: current width=" + lastWidth + ", target width=" + currentWidth);

        // When the width is unchanged nothing is scaled; only the bound and the tape path are
        // rebuilt.
        if (lastWidth == currentWidth) {
            synchronized (mLockForStrokesRect) {
                mStrokesRectF = getRedrawBoundOfStrokeList(getCurAndFormulaStrokes(), lastWidth, true);
            }
            updateTapePath();
            return;
        }

        mCanvasWidthForSave = currentWidth;
        // -1 means there is no earlier width. The new width is recorded but nothing is scaled.
        if (lastWidth == -1) {
            LogUtil.d(TAG, "scaleStrokeIfNeed: return");
            return;
        }

        // For example, 1080 to 1440 gives 1.333, applied to both axes.
        float scaleRatio = (currentWidth * 1.0f) / lastWidth; // 只按宽度变化计算缩放比例
        LogUtil.d(TAG, "scaleStrokeIfNeed: scaleRatio=" + scaleRatio);

        // 先处理底层橡皮轨迹
        mEraserHelper.setTopOfBaseLayer(mEraserHelper.getTopOfBaseLayer() * scaleRatio);
        // This stays false for an empty list, so an empty canvas still gets the posted redraw.
        boolean hasTape = false;
        List<Stroke> allStrokes = getCurAndFormulaStrokes();
        for (Stroke s : allStrokes) {
            ExtendUtil.scalePoint(s, scaleRatio);
            float size = s.getPenSizeRatio();
            // -1.0 marks a stroke without its own size ratio. It is left as is so the marker
            // survives scaling, and the same applies to every stroke list below.
            if(size != -1.0F){
                s.setPenSizeRatio(size * scaleRatio);
            }

            // 100 为胶带笔类型
            if (s.getPen().getPenType() == 100) {
                if (!s.isCleared() && !hasTape) {
                    hasTape = true;
                }
            }
        }
        // 没有未清除的胶带时才需要重新绘制
        if (!hasTape) {
            mMainHandler.post(this::redrawAfterScaleStroke);
        }

        // 处理撤销步骤里的轨迹
        synchronized (mLockForUndoStack) {
            // Undo steps hold positions (move offsets, split points, scale and rotate centers) and
            // the original strokes of point erases. All of them must follow the new width, or undo
            // would restore them at the old scale.
            for (BaseStep step : mUndoStepList) {
                if (step instanceof MoveStep) {
                    MoveStep moveStep = (MoveStep) step;
                    moveStep.setOffsetX(moveStep.getOffsetX() * scaleRatio);
                    moveStep.setOffsetY(moveStep.getOffsetY() * scaleRatio);
                } else if (step instanceof PointEraseStep) {
                    PointEraseStep pointEraseStep = (PointEraseStep) step;
                    List<SplitStroke> splitStrokeList = pointEraseStep.getSplitStrokeList();
                    if (splitStrokeList != null && !splitStrokeList.isEmpty()) {
                        for (SplitStroke splitStroke : splitStrokeList) {
                            Stroke newStroke = splitStroke.getOriginStroke();
                            ExtendUtil.scalePoint(newStroke, scaleRatio);
                            float size = newStroke.getPenSizeRatio();
                            if(size != -1.0F){
                                newStroke.setPenSizeRatio(size * scaleRatio);
                            }
                            List<Float> splitPointList = splitStroke.getSplitPointList();
                            if (splitPointList != null && !splitPointList.isEmpty()) {
                                // Each split value is mapped through scaleStrokeFloat with the
                                // origin stroke, which is already scaled above.
                                splitPointList.replaceAll(aFloat -> scaleStrokeFloat(scaleRatio, newStroke, aFloat));
                            }
                        }
                    }
                } else if (step instanceof ScaleStep) {
                    ScaleStep scaleStep = (ScaleStep) step;
                    scaleStep.setCenterPointX(scaleStep.getCenterPointX() * scaleRatio);
                    scaleStep.setCenterPointY(scaleStep.getCenterPointY() * scaleRatio);
                } else if (step instanceof RotateStep) {
                    RotateStep rotateStep = (RotateStep) step;
                    rotateStep.setCenterPointX(rotateStep.getCenterPointX() * scaleRatio);
                    rotateStep.setCenterPointY(rotateStep.getCenterPointY() * scaleRatio);
                }
            }
        }

        // 处理重做步骤里的轨迹
        synchronized (mLockForRedoStack) {
            // Redo steps carry strokes of their own (drawn, beautified, formula results and erase
            // fragments), so their points and sizes are scaled here as well.
            for (BaseStep step : mRedoStepList) {
                if (step instanceof DrawStep) {
                    DrawStep drawStep = (DrawStep) step;
                    List<Stroke> strokeList = drawStep.getStrokeList();
                    for (Stroke stroke : strokeList) {
                        ExtendUtil.scalePoint(stroke, scaleRatio);
                        float size = stroke.getPenSizeRatio();
                        if(size != -1.0F){
                            stroke.setPenSizeRatio(size * scaleRatio);
                        }
                    }
                } else if (step instanceof MoveStep) {
                    MoveStep moveStep = (MoveStep) step;
                    moveStep.setOffsetX(moveStep.getOffsetX() * scaleRatio);
                    moveStep.setOffsetY(moveStep.getOffsetY() * scaleRatio);
                } else if (step instanceof PointEraseStep) {
                    PointEraseStep pointEraseStep = (PointEraseStep) step;
                    List<SplitStroke> splitStrokeList = pointEraseStep.getSplitStrokeList();
                    if (splitStrokeList != null && !splitStrokeList.isEmpty()) {
                        for (SplitStroke splitStroke : pointEraseStep.getSplitStrokeList()) {
                            List<Stroke> elementStrokeList = splitStroke.getStrokeElementList();
                            for (Stroke elementStroke : elementStrokeList) {
                                ExtendUtil.scalePoint(elementStroke, scaleRatio);
                                float size = elementStroke.getPenSizeRatio();
                                if(size != -1.0F){
                                    elementStroke.setPenSizeRatio(size * scaleRatio);
                                }
                            }
                            List<Float> splitPointList = splitStroke.getSplitPointList();
                            if (splitPointList != null && !splitPointList.isEmpty()) {
                                splitPointList.replaceAll(aFloat -> scaleSplitStrokeFloat(scaleRatio, splitStroke, aFloat));
                            }
                        }
                    }
                } else if (step instanceof DrawFormulaResultStep) {
                    DrawFormulaResultStep resultStep = (DrawFormulaResultStep) step;
                    List<Stroke> strokeListFromAssistant = resultStep.getEquationResult().getStrokes();
                    for (Stroke stroke : strokeListFromAssistant) {
                        ExtendUtil.scalePoint(stroke, scaleRatio);
                        float size = stroke.getPenSizeRatio();
                        if(size != -1.0F){
                            stroke.setPenSizeRatio(size * scaleRatio);
                        }
                    }
                } else if (step instanceof BeautifyStep) {
                    BeautifyStep beautifyStep = (BeautifyStep) step;
                    List<Stroke> strokeList = beautifyStep.getBeautifyStrokeList();
                    for (Stroke stroke : strokeList) {
                        ExtendUtil.scalePoint(stroke, scaleRatio);
                        float size = stroke.getPenSizeRatio();
                        if(size != -1.0F){
                            stroke.setPenSizeRatio(size * scaleRatio);
                        }
                    }
                }
            }
        }

        // 处理底层橡皮轨迹
        mEraserHelper.scaleEraserStrokeListForBaseLayer(scaleRatio, currentWidth);

        // The bound is recomputed from the already scaled strokes, under the rect lock.
        synchronized (mLockForStrokesRect) {
            mStrokesRectF = getRedrawBoundOfStrokeList(getCurAndFormulaStrokes(), currentWidth, true);
        }

        updateTapePath();

        // 更新套索局部渲染区域
        if (mEnableLocalRenderMode) {
            // The lasso bound is rebuilt only from ids still found in the current list; missing
            // ids are skipped. With no ids, the previous mTempLassoRectF is kept.
            List<Long> ids = mLassoHelper.getLassoStrokeIdList();
            List<Stroke> list;
            if (!ids.isEmpty()) {
                list = new ArrayList<>();
                for (Long id : ids) {
                    Stroke stroke = DoodleUtil.findStrokeById(mCurStrokeList, id);
                    if (stroke != null) {
                        list.add(stroke);
                    }
                }
                RectF clearRectF = getRedrawBoundOfStrokeList(list, currentWidth, true);
                mTempLassoRectF = clearRectF;
            }
        } else {
            // Without local render mode the lasso is cleared rather than rescaled.
            mTempLassoRectF = null;
            mLassoHelper.resetLasso();
        }
        // Copied lasso data is scaled in both modes.
        mLassoHelper.scaleCopiedData(scaleRatio);
    }

    private Bitmap screenshotForLocalRenderMode(RectF rectF) {
        //通过背景来截图
        float scale = 1.0f;
        RectF tempR = rectF;
        // The cap is 5 * 1024 * 1024 = 5,242,880 pixels of area. Larger regions are shrunk before
        // the ARGB_8888 bitmap is created.
        float CONTAINER_SIZE = 5 * 1024 * 1024; // 截图面积上限，超过时按比例缩小
        if (tempR.width() * tempR.height() > CONTAINER_SIZE) {
            float width = tempR.width();
            float height = tempR.height();
            float ratio = width / height;
            // The scale is chosen so the shrunk area equals the cap and the aspect ratio is kept,
            // since the new height is sqrt(cap / ratio). For 4000 x 2000 (8,000,000 px), ratio 2
            // gives a height of about 1619, a scale of about 0.81 and a width of about 3238.
            scale = (float) Math.sqrt(CONTAINER_SIZE / ratio) / height;
            tempR = MathUtil.scaleRectF(tempR, scale, 0.f, 0.f);
        }
        // This is checked after shrinking, so a zero-width or zero-height region returns null and
        // no bitmap is created.
        if (tempR.isEmpty()) {
            LogUtil.d(TAG, "screenshotForLocalRenderMode: rectF is empty");
            return null;
        }
        Bitmap container = Bitmap.createBitmap((int) tempR.width(), (int) tempR.height(), Bitmap.Config.ARGB_8888);
        Canvas containerCanvas = new Canvas(container);
        containerCanvas.setNightMode(0);
        //绘制背景
        Bitmap bmBackground = mBackgroundView.screenshot(rectF, scale, false);
        if (bmBackground != null && !bmBackground.isRecycled()) {
            containerCanvas.drawBitmap(bmBackground, null, new Rect(0, 0, container.getWidth(), container.getHeight()), mCanvasPaint);
            bmBackground.recycle();
        }
        //绘制套索轨迹
        containerCanvas.save();
        // Scale comes first, then translate. The offset is in unscaled coordinates, so the rect's
        // top-left lands on the container origin. The smart assistant below uses the same
        // transform and is drawn on top of the lasso.
        containerCanvas.scale(scale, scale);
        containerCanvas.translate(-rectF.left, -rectF.top);
        mLassoHelper.drawLassoBitmapIfNeed(containerCanvas, false);
        containerCanvas.restore();
        //绘制智能助理页面
        if (mSmartAssistant != null) {
            containerCanvas.save();
            containerCanvas.scale(scale, scale);
            containerCanvas.translate(-rectF.left, -rectF.top);
            mSmartAssistant.drawBitmapForBackground(containerCanvas);
            containerCanvas.restore();
        }
        return container;
    }

    private void setIsBluetoothPenConnected(boolean isBluetoothPenConnected) {
        this.mIsBluetoothPenConnected = isBluetoothPenConnected;
        LogUtil.d(TAG, "setIsBluetoothPenConnected: " + isBluetoothPenConnected);
    }

    /**
     * Static forwarder so other classes in the package can reach the private setter.
     */
    static void accessSetIsBluetoothPenConnected(DrawModule module, boolean connected) {
        module.setIsBluetoothPenConnected(connected);
    }

    private void touchEventDown(MotionEvent event) {
        mHasDownEvent = true;
        mNeedPendingEvents = false;
        mCountForEraser = 0;

        //如果正在设置画布大小，则缓存事件
        if (mCountOfSetCanvasSize > 0) {
            mNeedPendingEvents = true;
            List<MotionEvent> eventList = new ArrayList<>();
            eventList.add(MotionEvent.obtain(event));
            Pair<Integer, List<MotionEvent>> pair = new Pair<>(mContentView.getWidth(), eventList);
            mPendingTouchDataList.add(pair);
            LogUtil.d(TAG, "touchEventDown: setting the canvas size is not complete, so cache event");
            return;
        }

        int curPenType;
        // A set pen type other than -1 overrides the current pen's type for routing.
        if (mSettingPenType != -1) {
            curPenType = mSettingPenType;
        } else {
            curPenType = mCurrentPen.getPenType();
        }
        // Mark-pen line drawing and tape take the gesture before the draw handler. A frame rate is
        // requested on down and released on up.
        if (mShapeHelper.isEnableMarkPenDrawLine() && curPenType == 3) {
            requestFrameRateHandle();
            mShapeHelper.onShapeTouchEvent(event);
            return;
        }

        if (mTapeHelper.onTouchEvent(event)) {
            requestFrameRateHandle();
            return;
        }

        LogUtil.d(TAG, "touchEventDown: curPenType=" + mCurrentPen.getPenType());
        Message msg = Message.obtain();
        // Message 261 carries a copy of the event to the draw handler. Without a handler the event
        // is not drawn.
        msg.what = 261;
        msg.obj = MotionEvent.obtain(event);
        if (mDrawHandler != null)
            mDrawHandler.sendMessage(msg);
        // 6、7 为点擦除类型
        if (curPenType == 6 || curPenType == 7) {
            mLastXForPointErase = event.getX();
            mLastYForPointErase = event.getY();
            invalidate();
        }
    }

    private void touchEventMove(MotionEvent event) {
        //如果没有down事件，则不响应move事件
        if (!mHasDownEvent) {
            LogUtil.d(TAG, "touchEventMove: no down event, so return");
            return;
        }

        //缓存move事件
        if (mNeedPendingEvents) {
            // Moves are appended to the gesture cached at the latest down.
            if (!mPendingTouchDataList.isEmpty()) {
                mPendingTouchDataList.get(mPendingTouchDataList.size() - 1).second.add(MotionEvent.obtain(event));
            }
            return;
        }

        int curPenType;
        if (mSettingPenType != -1) {
            curPenType = mSettingPenType;
        } else {
            curPenType = mCurrentPen.getPenType();
        }
        if (mShapeHelper.isEnableMarkPenDrawLine() && curPenType == 3) {
            mShapeHelper.onShapeTouchEvent(event);
            return;
        }

        if (mTapeHelper.onTouchEvent(event)) {
            return;
        }

        // A cancel runs the up/cancel path first, and the event is then still handled below as a
        // move.
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            touchEventUpOrCancel(event);
        }
        if (curPenType == 6 || curPenType == 7) {
            mLastXForPointErase = event.getX();
            mLastYForPointErase = event.getY();
            // For the point eraser, the last position is updated and the view invalidated on every
            // move.
            if (mCountForEraser % mFilterNumForEraser == 0) {
                mCountForEraser = 0;
                Message msg = Message.obtain();
                msg.what = 261;
                msg.obj = MotionEvent.obtain(event);
                if (mDrawHandler != null)
                    mDrawHandler.sendMessage(msg);
                invalidate();
                return;
            }
            mCountForEraser++;
            if (mCountForEraser == mFilterNumForEraser)
                mCountForEraser = 0;
            invalidate();
            return;
        }

        Message msg = Message.obtain();
        msg.what = 261;
        msg.obj = MotionEvent.obtain(event);
        if (mDrawHandler != null)
            mDrawHandler.sendMessage(msg);
    }

    private void touchEventUpOrCancel(MotionEvent event) {
        int curPenType;
        if (mSettingPenType != -1) {
            curPenType = mSettingPenType;
        } else {
            curPenType = mCurrentPen.getPenType();
        }
        if (curPenType == 6 || curPenType == 7) {
            // The erase position is reset even when no down was seen.
            mLastXForPointErase = -1;
            mLastYForPointErase = -1;
            mCountForEraser = 0;
            invalidate();
        }

        //如果没有down事件，则不响应up或cancel事件
        if (!mHasDownEvent) {
            LogUtil.d(TAG, "touchEventUpOrCancel: no down event, so return");
            return;
        }

        //缓存up或cancel事件
        if (mNeedPendingEvents) {
            if (!mPendingTouchDataList.isEmpty()) {
                mPendingTouchDataList.get(mPendingTouchDataList.size() - 1).second.add(MotionEvent.obtain(event));
            }
            // A cancel drops the whole cached gesture.
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (!mPendingTouchDataList.isEmpty()) {
                    mPendingTouchDataList.remove(mPendingTouchDataList.size() - 1);
                }
            }
            return;
        }
        // The flag is cleared only on the live path. While caching, it stays set, so later moves
        // keep being cached.
        mHasDownEvent = false;

        if (mShapeHelper.isEnableMarkPenDrawLine() && curPenType == 3) {
            mShapeHelper.onShapeTouchEvent(event);
            releaseFrameRateHandle();
            return;
        }
        if (mTapeHelper.onTouchEvent(event)) {
            releaseFrameRateHandle();
            return;
        }
        LogUtil.d(TAG, "touchEventUpOrCancel: action=" + event.getAction());
        Message msg = Message.obtain();
        msg.what = 261;
        msg.obj = MotionEvent.obtain(event);
        if (mDrawHandler != null) {
            mDrawHandler.sendMessage(msg);
        }
    }

    static void accessUpdateFilterNumForEraser(DrawModule module) {
        module.updateFilterNumForEraser();
    }

    private void updateFilterNumForEraser() {
        // The refresh rate setting defaults to 1 when missing. Only 120 gives a filter of 2; every
        // other value gives 1.
        mRefreshRate = Settings.Global.getInt(mContext.getContentResolver(), "vivo_screen_refresh_rate_mode", 1);

        if (mRefreshRate == 90) {
            mFilterNumForEraser = 1;
        } else if (mRefreshRate == 120) {
            mFilterNumForEraser = 2;
        } else {
            mFilterNumForEraser = 1;
        }
        LogUtil.d(TAG, "refreshRate=" + mRefreshRate + ", filter num=" + mFilterNumForEraser);
    }

    private void updateTapePath() {
        // The tape path is rebuilt from scratch. Only uncleared type-100 strokes that have a pen
        // are added.
        mTapeHelper.resetTapePath();
        for (Stroke stroke : mCurStrokeList) {
            if (stroke.isCleared()) {
                continue;
            }
            if (stroke.getPen() == null) {
                continue;
            }
            if (stroke.getPen().getPenType() != 100) {
                continue;
            }
            mTapeHelper.addTapeToPath(stroke);
        }
    }
    @SuppressLint("WrongConstant")
    private void updateWritingVibratePenTypeIfNeed(int waveform) {
        // The secure setting is written and observers notified only when the waveform differs from
        // the last one written.
        if (mTargetWritingVibrateWaveform == waveform) {
            return;
        }
        LogUtil.d(TAG, "updateWritingVibratePenType: waveForm=" + waveform);
        ContentResolver contentResolver = mContext.getContentResolver();
        Settings.Secure.putInt(contentResolver, "writing_vibrate_pen_type", waveform);
        contentResolver.notifyChange(Settings.Secure.getUriFor("writing_vibrate_pen_type"), null, 1 << 15);
        mTargetWritingVibrateWaveform = waveform;
    }

    static void accessVCodeForDrawStep(DrawModule module, int stepType, List<Stroke> list, String s) {
        module.vCodeForDrawStep(stepType, list, s);
    }
}
