package com.vivo.penengine.engine.draw;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import com.vivo.doodle.engine.entity.DoodleRecorder;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.common.entity.TapeState;
import com.vivo.penengine.common.util.BitmapUtil;
import com.vivo.penengine.common.util.DeviceUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.MathUtil;
import com.vivo.penengine.common.util.SystemPropertiesUtils;
import com.vivo.penengine.engine.draw.beautify.IBeautifyHelper;
import com.vivo.penengine.engine.draw.beautify.OnBeautifyOperationCallback;
import com.vivo.penengine.engine.draw.color.OnChangeColorOperationCallback;
import com.vivo.penengine.engine.draw.eraser.IEraserHelper;
import com.vivo.penengine.engine.draw.eraser.OnEraserOperationCallback;
import com.vivo.penengine.engine.draw.export.OnExportOperationCallback;
import com.vivo.penengine.engine.draw.lasso.ILassoHelper;
import com.vivo.penengine.engine.draw.lasso.OnLassoOperationCallback;
import com.vivo.penengine.engine.draw.shape.OnShapeOperationCallback;
import com.vivo.penengine.engine.draw.smart.general.ISmartAssistant;
import com.vivo.penengine.engine.draw.smart.general.callback.OnSmartOperateCallback;
import com.vivo.penengine.engine.draw.tape.ITapeHelper;
import com.vivo.penengine.engine.draw.tape.OnTapeOperationCallback;
import com.vivo.penengine.engine.entity.step.BaseStep;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.engine.util.StrokeIdBuilder;
import com.vivo.penengine.engine.view.BackgroundView;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import com.vivo.penrender.pen.OffscreenDraw;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DrawModule implements IDrawModule, VivoStylusGestureManager.OnGestureCallback,
        OnLassoOperationCallback, OnEraserOperationCallback, OnChangeColorOperationCallback,
        OnBeautifyOperationCallback, OnShapeOperationCallback, OnExportOperationCallback,
        OnTapeOperationCallback, OnSmartOperateCallback {

    private String TAG = "DrawModule";
    private ILassoHelper mLassoHelper;
    private IEraserHelper mEraserHelper;
    private IBeautifyHelper mBeautifyHelper;
    private ITapeHelper mTapeHelper;

    /**
     * Handwriting starts enabled only on devices without stylus support.
     */
    private boolean mIsEnableHandWriting = !DeviceUtil.isStylusSupported();
    private boolean mIsBluetoothPenConnected;
    private DrawStatusListener mDrawStatusListener;
    private DrawHandler mDrawHandler;

    private final CanvasInfo mCanvasInfo = new CanvasInfo();
    private final View mCanvasView;

    private final List<BaseStep> mUndoStepList = new ArrayList<>();
    private final Object mLockForUndoStack = new Object();
    private final List<BaseStep> mRedoStepList = new ArrayList<>();
    private final List<Stroke> mCurStrokeList = new ArrayList<>(); // 历史笔画和当前画的笔画
    private final Object mLockForStrokesRect = new Object();
    private final Paint mCanvasPaint;

    /**
     * 当前笔的类型。
     */
    private int mRealPenType = -1;
    private final Pen mCurrentPen;
    /**
     * Counts setCanvasSize calls in progress. notifyVisibleRectChanged treats any value above zero
     * as a resize in progress, and exactly one while loading as a resize to ignore.
     */
    private int mCountOfSetCanvasSize; // 设置画布大小时计数。

    /**
     * -1 means the canvas size has not been set yet.
     */
    private int mCurCanvasWidth = -1; // 画布的宽。
    private int mCurCanvasHeight = -1; // 画布的高。
    private final Rect mContentViewVisibleRect = new Rect();

    private ViewSizeInternal mViewSizeWaitingToSet;

    private final StrokeIdBuilder mStrokeIdBuilder = new StrokeIdBuilder();
    private RectF mStrokesRectF = new RectF();
    private ISmartAssistant mSmartAssistant;
    private final BackgroundView mBackgroundView;
    private boolean mLockPenSizeWhenScale;

    private boolean mIsLoading; // 正在加载中
    private OffscreenDraw mOffscreenForMainThread;

    private boolean mEnableLocalRenderMode;
    private boolean mNotifyVisibleRectChangeFinished = true;

    private Bitmap mBitmapForDraw;
    private Canvas mCanvasForDraw;

    /**
     * 因可视区域变化而重新创建绘制用的bitmap时置为true。
     */
    private boolean mBitmapRecreateByNotifyVisibleRectChange;

    /** 等待计算notifyVisibleRectChange */
    private boolean mWaitingToNotifyVisibleRectChange;

    @Override
    public Paint getCanvasPaint() {
        return mCanvasPaint;
    }

    @Override
    public RectF getContentRange() {
        RectF result;
        // The rect is copied under the lock, so callers get a snapshot they can modify freely.
        synchronized (mLockForStrokesRect) {
            result = new RectF(mStrokesRectF);
            LogUtil.d(TAG, "getContentRange: base rect=" + mStrokesRectF);
        }
        // Equation result strokes and the base layer both widen the range, so exported content
        // includes them.
        if (mSmartAssistant != null) {
            List<Stroke> resultStrokeList = mSmartAssistant.getAllEquationResultStrokeList();
            RectF strokeRect = getRedrawBoundOfStrokeList(resultStrokeList, true);
            result = MathUtil.union(result, strokeRect);
        }
        RectF baseLayerRect = mEraserHelper.getRectOfBaseLayer();
        if (baseLayerRect != null) {
            return MathUtil.union(result, baseLayerRect);
        }
        return result;
    }

    @Override
    public Rect getContentViewVisibleRect() {
        return new Rect(mContentViewVisibleRect);
    }

    @Override
    public List<Stroke> getCurAndFormulaStrokes() {
        // A new list is built on each call, so adding to it does not touch mCurStrokeList. The
        // stroke list is read without a lock.
        List<Stroke> list = new ArrayList<>();
        if (!mCurStrokeList.isEmpty()) {
            list.addAll(mCurStrokeList);
        }
        if (mSmartAssistant != null) {
            // 公式
            List<Stroke> strokeList = mSmartAssistant.getAllEquationResultStrokeList();
            list.addAll(strokeList);
        }
        return list;
    }

    @Override
    public Pen getCurrentPen() {
        return mCurrentPen;
    }

    @Override
    public DoodleRecorder getDoodleRecorder() {
        return new DoodleRecorder(mCurStrokeList, mUndoStepList, mRedoStepList, mCurCanvasWidth,
                mStrokeIdBuilder.generateStrokeId(),
                BitmapUtil.bitmap2Bytes(mEraserHelper.getBaseLayerBitmap()),
                mEraserHelper.getTopOfBaseLayer());
    }

    @Override
    public long getEquationIdByResultStroke(long strokeId) {
        // 0 is returned when no smart assistant exists.
        if (!isSmartAssistantEnable()) {
            return 0;
        }
        return mSmartAssistant.getEquationIdByResultStroke(strokeId);
    }

    @Override
    public List<Stroke> getEquationStrokeList(long equationId) {
        // null, not an empty list, is returned when no smart assistant exists.
        if (!isSmartAssistantEnable()) {
            return null;
        }
        return mSmartAssistant.getEquationStrokeList(equationId);
    }

    @Override
    public Bitmap getLassoBitmap() {
        return mLassoHelper.getLassoBitmap();
    }

    @Override
    public Set<Integer> getLassoColorSet() {
        return mLassoHelper.getLassoColorSet();
    }

    @Override
    public RectF getLassoPathBound() {
        return mLassoHelper.getLassoPathBound();
    }

    @Override
    public RectF getLassoStrokeBound() {
        return mLassoHelper.getLassoStrokeBound();
    }

    @Override
    public OffscreenDraw getOffscreenDrawForMainThread() {
        // The surface is resized to the same size notifyVisibleRectChanged uses, then cleared, so
        // the caller always receives a blank surface.
        if (!mEnableLocalRenderMode) {
            realResetOffscreenDraw(mCurCanvasWidth, mCurCanvasHeight);
        } else {
            realResetOffscreenDraw(mContentViewVisibleRect.width(), mContentViewVisibleRect.height());
        }
        mOffscreenForMainThread.clearScreen();
        return mOffscreenForMainThread;
    }

    @Override
    public float getPasteDataScaleRatio() {
        return mLassoHelper.getPasteDataScaleRatio();
    }

    @Override
    public float getRealPenSize() {
        // The stored pen size is scaled by a ratio that depends on the current canvas width. The
        // result is -1 based while the width is unset.
        return mCurrentPen.getPenSize() * getPenSizeScaleRatioForCurrentPen(mCurCanvasWidth);
    }

    @Override
    public int getRealPenType() {
        return mRealPenType;
    }

    @Override
    public long getUndoTopStepId() {
        // Read under the undo lock. Returns -1 when the undo stack is empty.
        synchronized (mLockForUndoStack) {
            if (!mUndoStepList.isEmpty()) {
                return mUndoStepList.get(mUndoStepList.size() - 1).getStepId();
            }
        }
        return -1;
    }

    @Override
    public boolean hasBaseLayer() {
        // True only when a base layer exists and has not been cleared by the eraser.
        if (mEraserHelper.getBaseLayer() == null) {
            return false;
        }
        // 基底层被擦除
        return !mEraserHelper.hasClearBaseLayer();
    }

    @Override
    public boolean hasStrokeInLasso() {
        return mLassoHelper.hasStrokeInLasso();
    }

    @Override
    public boolean hasTape() {
        return mTapeHelper.hasTape();
    }

    @Override
    public void hideBeautifyStrokePopupWindow() {
        mBeautifyHelper.dismissPopupWindow();
    }

    @Override
    public boolean isBluetoothPenConnected() {
        return mIsBluetoothPenConnected;
    }

    @Override
    public boolean isCanHandWriting() {
        // On the DPD2106 project, or while a Bluetooth pen is connected, the handwriting setting
        // decides. Otherwise finger handwriting is always allowed.
        if (SystemPropertiesUtils.isProjectDPD2106()) {
            return mIsEnableHandWriting;
        }
        if (mIsBluetoothPenConnected) {
            return mIsEnableHandWriting;
        }
        return true;
    }

    @Override
    public boolean isHandWritingEnable() {
        return mIsEnableHandWriting;
    }

    @Override
    public boolean isPointInTapePath(float x, float y) {
        return mTapeHelper.isPointInTapePath(x, y);
    }

    @Override
    public boolean isSmartAssistantEnable() {
        return mSmartAssistant != null;
    }

    @Override
    public boolean isTouchInLassoArea(MotionEvent event) {
        return mLassoHelper.isTouchInLassoArea(event);
    }

    @Override
    public void lassoSelected(Set<Integer> selectedSet) {
        if (mDrawStatusListener != null) {
            this.mDrawStatusListener.onLassoSelected(selectedSet);
        }
    }

    @Override
    public void load(String path, TapeState tapeState) {
        LogUtil.d(TAG, "load: path=" + path + ", tapeState=" + tapeState);
        // Existing content and the lasso are cleared before the load is queued.
        clearContentAndLassoInternal();
        if (mDrawHandler != null) {
            // mIsLoading is set before posting, so notifyVisibleRectChanged defers or drops work
            // until loading ends. It is not cleared in this method.
            mIsLoading = true;
            // Any load still pending is removed, so only the latest path and tape state are loaded
            // after the 50ms delay.
            mDrawHandler.removeMessages(263);
            Bundle bundle = new Bundle();
            bundle.putString("load_path", path);
            bundle.putSerializable("tape_state", tapeState);
            Message message = Message.obtain();
            message.what = 263;
            message.setData(bundle);
            mDrawHandler.sendMessageDelayed(message, 50);
        } else {
            // Without a handler the content is still cleared, but nothing is loaded and mIsLoading
            // stays unchanged.
            LogUtil.d(TAG, "load: draw handler is null");
        }
    }

    @Override
    public void lockPenSizeWhenScale(boolean lock) {
        mLockPenSizeWhenScale = lock;
        mCanvasInfo.lockPenSizeWhenScale(lock);
    }

    @Override
    public void notifyNoteAction(int action) {
        if (mSmartAssistant != null) {
            mSmartAssistant.notifyNoteAction(action);
        }
    }

    @Override
    public void notifyVisibleRectChanged() {
        LogUtil.d(TAG, "notifyVisibleRectChanged");
        // In local render mode only one visible-rect pass runs at a time. A call that arrives
        // while loading, while setCanvasSize is in progress, or during an earlier pass sets
        // mWaitingToNotifyVisibleRectChange and returns without doing any work.
        if (mEnableLocalRenderMode) {
            if (mIsLoading) { // 正在加载中
                LogUtil.d(TAG, "notifyVisibleRectChanged: is loading");
                // 这里处理是 mIsLoading 期间的 notifyVisibleRectChanged 设置回调更新为 finished
                // 后续计算过程可能还是通过 mWaitingToNotifyVisibleRectChange 来继续计算
                mNotifyVisibleRectChangeFinished = true;
                // While loading, the request is dropped only when no view size is pending and
                // exactly one setCanvasSize is in flight. In every other case it is deferred by
                // setting the waiting flag.
                if (mViewSizeWaitingToSet == null
                        && mCountOfSetCanvasSize == 1) {
                    // 画布正在改变中，so忽略
                    mWaitingToNotifyVisibleRectChange = false;
                    LogUtil.d(TAG, "notifyVisibleRectChanged: canvas size is changing, so ignore notifyVisibleRectChange");
                } else {
                    mWaitingToNotifyVisibleRectChange = true;
                    LogUtil.d(TAG, "notifyVisibleRectChanged: canvas size is not changing, so waiting");
                }
                return;
            }
            if (mCountOfSetCanvasSize > 0) { // 说明正在处理setCanvasSize
                mNotifyVisibleRectChangeFinished = true;
                mWaitingToNotifyVisibleRectChange = true;
                LogUtil.d(TAG, "notifyVisibleRectChanged: canvas size is changing, so waiting");
                return;
            }
            if (!mNotifyVisibleRectChangeFinished) {
                mWaitingToNotifyVisibleRectChange = true;
                LogUtil.d(TAG, "notifyVisibleRectChanged: last notify is executing, so waiting");
                return;
            }
            // Marks a pass as running. The early returns for an empty rect, a bad size or an OOM
            // leave this flag false.
            mNotifyVisibleRectChangeFinished = false;
        }
        // 1. 获取当前可视区域
        Rect currentVisibleRect = getCurrentVisibleRect();
        LogUtil.d(TAG, "notifyVisibleRectChanged: current visible rect="
                + mContentViewVisibleRect + ", target visible rect=" + currentVisibleRect);
        if (currentVisibleRect.isEmpty()) {
            LogUtil.d(TAG, "notifyVisibleRectChanged: current visible rect is empty");
            return;
        }
        // 比较可视区域，是否需要处理
        if (currentVisibleRect.equals(mContentViewVisibleRect)) {
            LogUtil.d(TAG, "notifyVisibleRectChanged: no need to draw");
            if (mEnableLocalRenderMode) {
                mNotifyVisibleRectChangeFinished = true;
                mWaitingToNotifyVisibleRectChange = false;
                mBackgroundView.updateVisibleRect(mContentViewVisibleRect);
            }
            realCorrectSurfaceViewSizeAndLocation();
            return;
        }
        // The offscreen surface is rebuilt only when the visible size changes. In local mode it
        // matches the visible rect; otherwise it matches the whole canvas.
        if (currentVisibleRect.width() != mContentViewVisibleRect.width()
                || currentVisibleRect.height() != mContentViewVisibleRect.height()) {
            LogUtil.d(TAG, "notifyVisibleRectChanged: reset offscreen draw");
            if (mEnableLocalRenderMode) {
                realResetOffscreenDraw(currentVisibleRect.width(), currentVisibleRect.height());
            } else {
                realResetOffscreenDraw(mCurCanvasWidth, mCurCanvasHeight);
            }
        }

        // Without local render mode there is nothing to translate, so only the rect and the
        // surface position are updated.
        if (!mEnableLocalRenderMode) {
            mContentViewVisibleRect.set(currentVisibleRect);
            realCorrectSurfaceViewSizeAndLocation();
            return;
        }

        // 获取操作前的tape bitmap，用于下面的平移
        Bitmap tapeBitmap = mTapeHelper.getTapeBitmap();
        // With neither a draw bitmap nor a tape bitmap alive, the new rect is simply adopted and
        // the pass ends.
        if ((mBitmapForDraw == null || mBitmapForDraw.isRecycled())
                && (tapeBitmap == null || tapeBitmap.isRecycled())) {
            // 没有bitmap需要处理
            LogUtil.d(TAG, "notifyVisibleRectChanged: bitmap is null");
            mContentViewVisibleRect.set(currentVisibleRect);
            if (mEnableLocalRenderMode) {
                mNotifyVisibleRectChangeFinished = true;
                mWaitingToNotifyVisibleRectChange = false;
            }
            realCorrectSurfaceViewSizeAndLocation();
            return;
        }

        // 2. 通过平移bitmap，然后局部区域重绘的方式，避免全量重绘
        // 左侧或右侧待重绘区域
        Rect visibleRectOfSideToBeTranslated = new Rect();
        // 上、下 待重绘区域
        Rect visibleRectOfTopOrBottomToBeTranslated = new Rect();

        // 2.1 判断是否需要平移区域还是进行全量重绘
        if (currentVisibleRect.width() != mContentViewVisibleRect.width()
                || currentVisibleRect.height() != mContentViewVisibleRect.height()) {
            // When the size changes, the side strip is set to the whole visible rect, so
            // everything is redrawn and the top/bottom strip stays empty.
            LogUtil.d(TAG, "notifyVisibleRectChanged: visible rect size changed");
            // 尺寸变化时整个可视区域重绘
            visibleRectOfSideToBeTranslated.set(currentVisibleRect);
        } else {
            // 2.2 尺寸不变，计算平移后需要重绘的区域
            if (currentVisibleRect.left <= mContentViewVisibleRect.left) {
                // 将要移动到左侧的方向
                visibleRectOfSideToBeTranslated.left = currentVisibleRect.left;
                visibleRectOfSideToBeTranslated.top = currentVisibleRect.top;
                visibleRectOfSideToBeTranslated.right = mContentViewVisibleRect.left;
                visibleRectOfSideToBeTranslated.bottom = currentVisibleRect.bottom;
                if (currentVisibleRect.top <= mContentViewVisibleRect.top) {
                    LogUtil.d(TAG, "notifyVisibleRectChanged: translate right bottom");
                    // 将要移动到右下方向
                    visibleRectOfTopOrBottomToBeTranslated.left = mContentViewVisibleRect.left;
                    visibleRectOfTopOrBottomToBeTranslated.top = currentVisibleRect.top;
                    visibleRectOfTopOrBottomToBeTranslated.right = currentVisibleRect.right;
                    visibleRectOfTopOrBottomToBeTranslated.bottom = mContentViewVisibleRect.top;
                } else {
                    LogUtil.d(TAG, "notifyVisibleRectChanged: translate right top");
                    // 将要移动到右上方向
                    visibleRectOfTopOrBottomToBeTranslated.left = mContentViewVisibleRect.left;
                    visibleRectOfTopOrBottomToBeTranslated.top = mContentViewVisibleRect.bottom;
                    visibleRectOfTopOrBottomToBeTranslated.right = currentVisibleRect.right;
                    visibleRectOfTopOrBottomToBeTranslated.bottom = currentVisibleRect.bottom;
                }
            } else {
                // 将要移动到右侧方向
                visibleRectOfSideToBeTranslated.left = mContentViewVisibleRect.right;
                visibleRectOfSideToBeTranslated.top = currentVisibleRect.top;
                visibleRectOfSideToBeTranslated.right = currentVisibleRect.right;
                visibleRectOfSideToBeTranslated.bottom = currentVisibleRect.bottom;
                if (currentVisibleRect.top <= mContentViewVisibleRect.top) {
                    LogUtil.d(TAG, "notifyVisibleRectChanged: translate left bottom");
                    // 将要移动到左下方向
                    visibleRectOfTopOrBottomToBeTranslated.left = currentVisibleRect.left;
                    visibleRectOfTopOrBottomToBeTranslated.top = currentVisibleRect.top;
                    visibleRectOfTopOrBottomToBeTranslated.right = mContentViewVisibleRect.right;
                    visibleRectOfTopOrBottomToBeTranslated.bottom = mContentViewVisibleRect.top;
                } else {
                    LogUtil.d(TAG, "notifyVisibleRectChanged: translate left top");
                    // 将要移动到左上方向
                    visibleRectOfTopOrBottomToBeTranslated.left = currentVisibleRect.left;
                    visibleRectOfTopOrBottomToBeTranslated.top = mContentViewVisibleRect.bottom;
                    visibleRectOfTopOrBottomToBeTranslated.right = mContentViewVisibleRect.right;
                    visibleRectOfTopOrBottomToBeTranslated.bottom = currentVisibleRect.bottom;
                }
            }
        }

        int width = currentVisibleRect.width();
        int height = currentVisibleRect.height();
        if ((width <= 0) || (height <= 0)) {
            LogUtil.w(TAG, "notifyVisibleRectChanged: invalid bitmap size, width=" + width + ", height=" + height);
            return;
        }
        // 预设的bitmap是 当前可视区域大小的
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            LogUtil.e(TAG, "notifyVisibleRectChanged: OOM when createBitmap, msg=" + e.getMessage()
                    + ", width=" + width + ", height=" + height);
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        // 2.3 将 mBitmapForDraw（原笔迹）、tape bitmap 平移（拷贝）到新bitmap上
        float offsetLeft = mContentViewVisibleRect.left - currentVisibleRect.left;
        float offsetTop = mContentViewVisibleRect.top - currentVisibleRect.top;
        if (mBitmapForDraw != null && !mBitmapForDraw.isRecycled()) {
            // The old bitmap must be drawn before it is recycled below. The new bitmap and canvas
            // only replace the fields after this copy.
            canvas.drawBitmap(mBitmapForDraw, offsetLeft, offsetTop, mCanvasPaint);
            // Records that mBitmapForDraw was replaced because of a visible-rect change.
            mBitmapRecreateByNotifyVisibleRectChange = true;
            mBitmapForDraw.recycle(); // 回收有助于避免OOM
            mBitmapForDraw = bitmap;
            mCanvasForDraw = canvas;
        }

        if (tapeBitmap != null && !tapeBitmap.isRecycled()) { // 膜操作
            // 按新尺寸重新创建tape bitmap，并将旧内容平移绘制上去
            Bitmap tapeBitmapOld = Bitmap.createBitmap(tapeBitmap);
            // The tape bitmap takes the same size as the new draw bitmap, which is the current
            // visible rect.
            mTapeHelper.recreateTapeBitmap(bitmap.getWidth(), bitmap.getHeight());
            mTapeHelper.drawBitmapToTapeBitmapIfNeed(tapeBitmapOld, offsetLeft, offsetTop, mCanvasPaint);
        }

        // 3. 更新背景可视区域
        Rect backgroundVisibleRect;
        // The background is first limited to the area already filled by translation. The strips
        // still waiting for redraw are subtracted out.
        if (visibleRectOfTopOrBottomToBeTranslated.isEmpty()) { // 左右平移的情况
            backgroundVisibleRect = MathUtil.subtract(currentVisibleRect, visibleRectOfSideToBeTranslated);
        } else { // 上下平移或斜着平移的情况
            backgroundVisibleRect = MathUtil.subtract(MathUtil.subtract(currentVisibleRect,
                    visibleRectOfSideToBeTranslated), visibleRectOfTopOrBottomToBeTranslated);
        }
        LogUtil.d(TAG, "notifyVisibleRectChanged: temp visible rect=" + backgroundVisibleRect);
        // The subtract result is checked for null and emptiness before it is used.
        if (backgroundVisibleRect != null && !backgroundVisibleRect.isEmpty()) {
            mBackgroundView.updateVisibleRect(backgroundVisibleRect);
        }

        // 4. 更新内容可视区域
        LogUtil.d(TAG, "notifyVisibleRectChanged: currentVisibleRect=" + currentVisibleRect
                + ", mContentViewVisibleRect=" + mContentViewVisibleRect);
        // Set only after the offsets above have been taken from the old rect. Steps 2.3 and 3
        // depend on the old value.
        if (!currentVisibleRect.equals(mContentViewVisibleRect)) {
            mContentViewVisibleRect.set(currentVisibleRect);
        }

        realCorrectSurfaceViewSizeAndLocation();

        // 5. 需要重绘的区域，通知 DrawHandler 线程重绘
        ArrayList<RectF> redrawParts = new ArrayList<>();
        if (!visibleRectOfSideToBeTranslated.isEmpty()) {
            RectF temp = new RectF(visibleRectOfSideToBeTranslated);
            redrawParts.add(temp);
        }
        if (!visibleRectOfTopOrBottomToBeTranslated.isEmpty()) {
            RectF temp = new RectF(visibleRectOfTopOrBottomToBeTranslated);
            redrawParts.add(temp);
        }
        // Message 275 carries the view size, a copy of the visible rect and the strips to redraw.
        // The copy keeps later changes to mContentViewVisibleRect out of the message. On this path
        // the finished flag is left false here.
        if (!redrawParts.isEmpty() && mDrawHandler != null) {
            LogUtil.d(TAG, "notifyVisibleRectChanged: redraw part size=" + redrawParts.size());
            Bundle bundle = new Bundle();
            bundle.putInt("canvas_width", mCanvasView.getWidth());
            bundle.putInt("canvas_height", mCanvasView.getHeight());
            bundle.putParcelable("visible_rect", new Rect(this.mContentViewVisibleRect));
            bundle.putParcelableArrayList("draw_areas", redrawParts);
            Message message = Message.obtain();
            message.what = 275;
            message.setData(bundle);
            mDrawHandler.sendMessage(message);
        } else {
            // 局部平移即可满足需求，无需局部重绘
            if (mEnableLocalRenderMode) {
                mNotifyVisibleRectChangeFinished = true;
                mWaitingToNotifyVisibleRectChange = false;
                // 需在 backgroundView#updateRect 和 realCorrectSurfaceViewSizeAndLocation 之后
                mBackgroundView.updateVisibleRect(mContentViewVisibleRect);
                invalidate();
            }
        }
    }

}
