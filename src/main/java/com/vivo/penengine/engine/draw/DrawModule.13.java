package com.vivo.penengine.engine.draw;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.torviria.core.utils.VThemeIconUtils;
import com.vivo.doodle.engine.entity.DoodleRecorder;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.common.entity.TapeState;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.engine.draw.beautify.BeautifyHelper;
import com.vivo.penengine.engine.draw.beautify.IBeautifyHelper;
import com.vivo.penengine.engine.draw.beautify.OnBeautifyOperationCallback;
import com.vivo.penengine.engine.draw.color.ChangeColorHelper;
import com.vivo.penengine.engine.draw.color.IChangeColorHelper;
import com.vivo.penengine.engine.draw.color.OnChangeColorOperationCallback;
import com.vivo.penengine.engine.draw.eraser.EraserHelper;
import com.vivo.penengine.engine.draw.eraser.IEraserHelper;
import com.vivo.penengine.engine.draw.eraser.OnEraserOperationCallback;
import com.vivo.penengine.engine.draw.export.ExportHelper;
import com.vivo.penengine.engine.draw.export.IExportHelper;
import com.vivo.penengine.engine.draw.export.OnExportOperationCallback;
import com.vivo.penengine.engine.draw.lasso.ILassoHelper;
import com.vivo.penengine.engine.draw.lasso.LassoHelper;
import com.vivo.penengine.engine.draw.lasso.OnLassoOperationCallback;
import com.vivo.penengine.engine.draw.shape.IShapeHelper;
import com.vivo.penengine.engine.draw.shape.OnShapeOperationCallback;
import com.vivo.penengine.engine.draw.shape.ShapeHelper;
import com.vivo.penengine.engine.draw.smart.general.ISmartAssistant;
import com.vivo.penengine.engine.draw.smart.general.callback.OnSmartOperateCallback;
import com.vivo.penengine.engine.draw.tape.ITapeHelper;
import com.vivo.penengine.engine.draw.tape.OnTapeOperationCallback;
import com.vivo.penengine.engine.draw.tape.TapeHelper;
import com.vivo.penengine.engine.entity.StepType;
import com.vivo.penengine.engine.entity.step.BaseStep;
import com.vivo.penengine.engine.entity.step.BeautifyStep;
import com.vivo.penengine.engine.entity.step.DeleteStep;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.engine.listener.UndoRedoStackChangedListener;
import com.vivo.penengine.engine.util.StrokeIdBuilder;
import com.vivo.penengine.engine.view.AdjustFrameView;
import com.vivo.penengine.engine.view.BackgroundView;
import com.vivo.penengine.engine.view.InkSurfaceView;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import com.vivo.penengine.toolpicker.util.VCodeUtils;
import java.util.ArrayList;
import java.util.List;

public class DrawModule implements IDrawModule, VivoStylusGestureManager.OnGestureCallback, OnLassoOperationCallback,
    OnEraserOperationCallback, OnChangeColorOperationCallback,
    OnBeautifyOperationCallback,
    OnShapeOperationCallback, OnExportOperationCallback,
    OnTapeOperationCallback, OnSmartOperateCallback {

    private String TAG = "DrawModule";

    private final Context mContext;
    private final View mContentView;
    private final View mCanvasView;
    private final BackgroundView mBackgroundView;
    private final AdjustFrameView mAdjustFrameView;
    private InkSurfaceView mInkSurfaceView;

    private final List<BaseStep> mUndoStepList = new ArrayList<>();

    private final Object mLockForUndoStack = new Object();
    private UndoRedoStackChangedListener mUndoRedoStackChangedListener;
    private DrawStatusListener mDrawStatusListener;

    private final List<BaseStep> mRedoStepList = new ArrayList<>();
    private final Object mLockForRedoStack = new Object();

    /**
     * 当前笔画的列表
     */
    private final List<Stroke> mCurStrokeList = new ArrayList<>();
    /**
     * 当前使用的画笔信息
     */
    private final Pen mCurrentPen;

    private final MainHandler mMainHandler = new MainHandler(Looper.getMainLooper());
    private DrawHandler mDrawHandler;

    private ILassoHelper mLassoHelper;
    private IEraserHelper mEraserHelper;
    private IChangeColorHelper mChangeColorHelper;
    private IBeautifyHelper mBeautifyHelper;
    private IShapeHelper mShapeHelper;
    private IExportHelper mExportHelper;
    private ITapeHelper mTapeHelper;

    private boolean mEnablePredict = true;

    private final Rect mContentViewVisibleRect = new Rect();

    private final StrokeIdBuilder mStrokeIdBuilder = new StrokeIdBuilder();
    private float mReferenceValueForPenSize = 1968.0F;
    private boolean mHasRegisterReceiver;
    private final CanvasInfo mCanvasInfo = new CanvasInfo();
    private boolean mIsNightModeForOnConfigurationChanged;
    private ContentObserver mContentObserver;

    private int mCountOfSetCanvasSize;
    private boolean mEnableLocalRenderMode;
    private boolean mHasReleased;
    private final Paint mCanvasPaint;
    private Canvas mCanvasForDraw;
    private Canvas mCanvasForTouch;
    private Bitmap mBitmapForTouch;

    private ISmartAssistant mSmartAssistant;

    private boolean mIsHandwrittenNotesMode;

    private void vCodeForDrawStep(int type, List<Stroke> strokeList, String operation) {
        if (strokeList == null || strokeList.isEmpty()) {
            return;
        }
        // Only the first stroke's pen decides the event, so a mixed list is reported as that pen.
        Stroke stroke = strokeList.get(0);
        if (stroke == null || stroke.getPen() == null) {
            return;
        }
        int penType = stroke.getPen().getPenType();
        // For type 1 the event depends on pen type, and unlisted pen types send nothing; type 100
        // ignores pen type; any other type sends nothing.
        if (type == 1) {
            if (penType == 1) {
                VCodeUtils.undoRedoVCodeEvent("11", operation, mContext);
            } else if (penType == 2) {
                VCodeUtils.undoRedoVCodeEvent("1", operation, mContext);
            } else if (penType == 4) {
                VCodeUtils.undoRedoVCodeEvent("2", operation, mContext);
            } else if (penType == 5) {
                VCodeUtils.undoRedoVCodeEvent("3", operation, mContext);
            } else if (penType == 3) {
                VCodeUtils.undoRedoVCodeEvent("4", operation, mContext);
            }
        } else if (type == 100) {
            VCodeUtils.undoRedoVCodeEvent("9", operation, mContext);
        }
    }

    @Override
    public void addStepToUndoStepList(BaseStep step, boolean isClearRedoStepList) {
        // Redo is cleared before the new step is pushed, so redo never holds steps that branch
        // from an older state.
        if (isClearRedoStepList) {
            clearRedoStepList();
        }
        synchronized (mLockForUndoStack) {
            mUndoStepList.add(step);
        }
        if (mUndoRedoStackChangedListener != null) {
            // A DeleteStep that clears the canvas is reported as onClearCanvas instead of
            // onUndoStackAdded, never as both.
            if (step instanceof DeleteStep) {
                if (((DeleteStep) step).isClearCanvas()) {
                    mUndoRedoStackChangedListener.onClearCanvas(step.getStepId());
                } else {
                    mUndoRedoStackChangedListener.onUndoStackAdded(step.getStepId());
                }
            } else {
                mUndoRedoStackChangedListener.onUndoStackAdded(step.getStepId());
            }
        }

        if (mDrawStatusListener != null) {
            mDrawStatusListener.onStepChanged(StepType.NEW);
        }

        LogUtil.d(TAG, "addStepToUndoStepList isHandwrittenNotesMode = " + mIsHandwrittenNotesMode);
        // BeautifyStep is kept out of the smart assistant, so a step it produced does not go back
        // into it.
        if (!(step instanceof BeautifyStep) && mSmartAssistant != null) {
            mSmartAssistant.processStep(step);
        }

        LogUtil.d(TAG, "addStepToUndoStepList: step=" + step.getStepId()
            + ", step type=" + step.getStepType());
    }

    @Override
    public void attachToWindow() {
        initContentObserver();
        registerReceiverIfNeed();
    }

    @Override
    public void beautifyStrokeList(long beautifyId, String fontName, int beautifyLevel) {
        LogUtil.d(TAG, "beautifyStrokeList: beautifyId=" + beautifyId
            + ", fontName=" + fontName
            + ", level=" + beautifyLevel);
        if (mDrawHandler == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("beautify_id", beautifyId);
        bundle.putString("beautify_font_name", fontName);
        bundle.putInt("beautify_level", beautifyLevel);
        Message message = Message.obtain();
        message.what = 288;
        message.setData(bundle);
        // Any queued beautify request is dropped, so only the latest parameters get processed.
        mDrawHandler.removeMessages(288);
        mDrawHandler.sendMessage(message);
    }

    @Override
    public boolean canRedo() {
        // Read under the lock that guards changes, since the list is also touched off this thread.
        synchronized (mLockForRedoStack) {
            LogUtil.d(TAG, "canRedo: redo steps size=" + mRedoStepList.size());
            return !mRedoStepList.isEmpty();
        }
    }

    @Override
    public boolean canUndo() {
        synchronized (mLockForUndoStack) {
            LogUtil.d(TAG, "canUndo: undo steps size=" + mUndoStepList.size());
            return !mUndoStepList.isEmpty();
        }
    }

    @Override
    public void cancelExport() {
        mExportHelper.cancelExport();
    }

    @Override
    public void changeLassoColor(int id) {
        Message message = Message.obtain();
        message.what = 277;
        message.arg1 = id;
        // mDrawHandler 可能为空
        if (mDrawHandler != null) {
            mDrawHandler.sendMessage(message);
        }
    }

    @Override
    public void checkIfNeedUpdateBeautifyFont() {
        if (isSmartAssistantEnable()) {
            mSmartAssistant.checkIfNeedUpdateBeautifyFont();
        }
    }

    @Override
    public void clearCanvas() {
        LogUtil.d(TAG, "clearCanvas");
        mChangeColorHelper.dismissPopupWindow();
        mBeautifyHelper.dismissPopupWindow();

        if (mDrawHandler != null) {
            // Pending message 260 is replaced so at most one is queued, while the surface and
            // offscreen state are cleared right away on the calling thread.
            mDrawHandler.removeMessages(260);
            mDrawHandler.sendEmptyMessage(260);
        }
        mInkSurfaceView.clear();
        resetOffscreenDraw();
    }

    @Override
    public void clearLassoMode() {
        LogUtil.d(TAG, "clearLassoMode");
        mChangeColorHelper.dismissPopupWindow();
        mBeautifyHelper.dismissPopupWindow();

        if (mDrawHandler != null) {
            mDrawHandler.removeMessages(259);
            mDrawHandler.sendEmptyMessage(259);
        }
    }

    @Override
    public void clearLassoStrokeIdListForBeautify() {
        mLassoHelper.clearLassoStrokeIdListForBeautify();

        mDrawHandler.post(this::clearLassoStrokeIdListForBeautifyOnDrawThread);
    }

    @Override
    public void clearStep() {
        LogUtil.d(TAG, "clearStep");
        if (mDrawHandler != null) {
            mDrawHandler.removeMessages(274);
            mDrawHandler.sendEmptyMessage(274);
        }
    }

    public void clearUndoStepList() {
        boolean isUndoStackChanged;
        synchronized (mLockForUndoStack) {
            isUndoStackChanged = !mUndoStepList.isEmpty();
            mUndoStepList.clear();
        }
        // The listener hears of a clear only when something was removed, but the status listener
        // is told every time.
        if (isUndoStackChanged && mUndoRedoStackChangedListener != null) {
            mUndoRedoStackChangedListener.onUndoStackCleared();
        }
        if (mDrawStatusListener != null) {
            mDrawStatusListener.onStepChanged(StepType.CLEAR_UNDO);
        }
    }

    @Override
    public void configurationChanged() {
        LogUtil.d(TAG, "configurationChanged");

        boolean isNightMode = VThemeIconUtils.isNightMode(mContext);
        if (mSmartAssistant != null) {
            mSmartAssistant.onConfigureChanged();
        }
        // The smart assistant hears every configuration change; the lasso helper only when night
        // mode actually flips. The field starts false, so the first change into night mode reaches
        // it.
        if (mIsNightModeForOnConfigurationChanged == isNightMode) {
            return;
        }
        mIsNightModeForOnConfigurationChanged = isNightMode;
        mLassoHelper.configurationChanged(isNightMode);
    }

    @Override
    public void create() {
        // The draw handler must exist first, since several helpers below keep a reference to it.
        initHandler();

        // 初始化套索操作辅助类
        mLassoHelper = new LassoHelper(mContentView,
            mCanvasView,
            mCanvasInfo,
            mAdjustFrameView,
            mCurStrokeList,
            mStrokeIdBuilder,
            mMainHandler,
            mDrawHandler);
        mLassoHelper.setOnLassoOperationCallback(this);
        // 初始化橡皮操作辅助类
        mEraserHelper = new EraserHelper(mCanvasView,
            mCanvasInfo,
            mCurStrokeList,
            mStrokeIdBuilder,
            mMainHandler);
        mEraserHelper.setOnEraserOperationCallback(this);
        // 初始化图形操作辅助类
        mShapeHelper = new ShapeHelper(mCanvasView, mCanvasInfo, mCurStrokeList,
            mStrokeIdBuilder, mDrawHandler);
        mShapeHelper.setOnShapeOperationCallback(this);
        // 初始化颜色变换辅助类
        mChangeColorHelper = new ChangeColorHelper(mContentView,
            mCurStrokeList,
            mUndoStepList,
            mLockForUndoStack,
            mMainHandler);
        mChangeColorHelper.setOnChangeColorOperationCallback(this);
        // 初始化智能美化辅助类
        mBeautifyHelper = new BeautifyHelper(mContentView,
            mCurStrokeList,
            mStrokeIdBuilder,
            mMainHandler);
        mBeautifyHelper.setOnBeautifyOperationCallback(this);

        // 初始化导出辅助类
        mExportHelper = new ExportHelper(mContext, mCanvasInfo, mDrawHandler);
        mExportHelper.setOnExportOperationCallback(this);

        //初始化胶带辅助类
        mTapeHelper = new TapeHelper(mCanvasView,
            mCanvasInfo,
            mCurStrokeList,
            mStrokeIdBuilder,
            mMainHandler,
            mDrawHandler);
        mTapeHelper.setOnTapeOperationCallback(this);

    }

    @Override
    public long deleteLasso() {
        return mLassoHelper.deleteLasso();
    }

    @Override
    public void destroy() {
        LogUtil.d(TAG, "destroy");
        // Set before anything is torn down, so code that checks it stops while the posted releases
        // are still pending.
        mHasReleased = true;
        releaseFrameRateHandle();
        detachFromWindow();

        mMainHandler.removeCallbacksAndMessages(null);
        // Pending work is dropped first, then the release is posted, so it runs after whatever is
        // already executing on each thread and is the only queued task left.
        mMainHandler.post(this::realReleaseFromMainThread);
        if (mDrawHandler != null) {
            mDrawHandler.removeCallbacksAndMessages(null);
            mDrawHandler.post(this::realReleaseFromDrawThread);
        }
    }

    @Override
    public void detachFromWindow() {
        if (mContentObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mContentObserver);
            mContentObserver = null;
        }
        // The flag makes a second detach a no-op for the receiver, and the observer is nulled for
        // the same reason.
        if (mHasRegisterReceiver) {
            mContext.unregisterReceiver(mScreenStatusReceiver);
        }
        mHasRegisterReceiver = false;
    }

    @Override
    public void dismissLassoPopupWindow() {
        mLassoHelper.releaseLassoMenuPopupWindow();
        mChangeColorHelper.dismissPopupWindow();
        mBeautifyHelper.dismissPopupWindow();
    }

    @Override
    public void downloadBeautifyFont(boolean isByUser) {
        if (isSmartAssistantEnable()) {
            mSmartAssistant.downloadBeautifyFont(isByUser);
        }
    }

    @Override
    public void drawByDoodleRecorder(DoodleRecorder doodleRecorder) {
        LogUtil.d(TAG, "drawByDoodleRecorder");
        if (mDrawHandler != null) {
            Message message = Message.obtain();
            message.what = 278;
            message.obj = doodleRecorder;
            mDrawHandler.sendMessage(message);
        } else {
            LogUtil.d(TAG, "drawByDoodleRecorder: draw handler is null");
        }
    }

    @Override
    public void drawInVisibleArea(Stroke stroke) {
        // In local render mode only this one stroke is drawn into the background; otherwise the
        // whole visible area is redrawn.
        if (mEnableLocalRenderMode) {
            List<Stroke> strokeList = new ArrayList<>();
            strokeList.add(stroke);
            realDrawInVisibleBackground(strokeList, false);
        } else {
            realDrawInVisibleAreaOnChildThread();
        }
    }

    @Override
    public void drawLassoBitmapToCanvas(Bitmap bitmap, Matrix matrix,
        float x, float y, boolean needBackUp) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        mCanvasForDraw.save();
        if (mEnableLocalRenderMode) {
            // This changes the caller's matrix in place: it is shifted by the visible rect's
            // top-left so content coordinates land in the visible-area canvas.
            matrix.postTranslate(-mContentViewVisibleRect.left, -mContentViewVisibleRect.top);
            RectF rectF = new RectF(x, y, x + bitmap.getWidth(), y + bitmap.getHeight());
            mBackgroundView.drawBitmapToBackground(bitmap, null, rectF, needBackUp, true);
        }
        // Wrapped in save/restore so the lasso matrix does not stay on the shared draw canvas.
        mCanvasForDraw.setMatrix(matrix);
        mCanvasForDraw.drawBitmap(bitmap, x, y, mCanvasPaint);
        mCanvasForDraw.restore();
    }

    @Override
    public void drawTouchBitmapToCanvas(boolean isEnd, RectF touchRectF) {
        LogUtil.d(TAG, "drawTouchBitmapToCanvas: " + touchRectF);
        Rect src = new Rect();
        // Converts content coordinates into touch-bitmap coordinates; the float is truncated
        // before subtracting, e.g. left 350.7 with visible left 100 gives 250.
        src.left = (int) touchRectF.left - mContentViewVisibleRect.left;
        src.top = (int) touchRectF.top - mContentViewVisibleRect.top;
        src.right = (int) touchRectF.right - mContentViewVisibleRect.left;
        src.bottom = (int) touchRectF.bottom - mContentViewVisibleRect.top;

        if (mBitmapForTouch != null && !mBitmapForTouch.isRecycled() && mCanvasForDraw != null) {
            // At the end of a touch only local render mode writes the bitmap, and only to the
            // background; in the other mode nothing is drawn here.
            if (isEnd) {
                if (mEnableLocalRenderMode) {
                    mBackgroundView.drawBitmapToBackground(mBitmapForTouch, src, touchRectF, true,
                        true);
                }
            } else {
                // Without local rendering the bitmap covers only the visible area, so it is placed
                // at that area's offset on the full canvas.
                if (!mEnableLocalRenderMode) {
                    mCanvasForDraw.drawBitmap(mBitmapForTouch,
                        mContentViewVisibleRect.left,
                        mContentViewVisibleRect.top,
                        mCanvasPaint);
                } else {
                    mCanvasForDraw.drawBitmap(mBitmapForTouch, 0, 0, mCanvasPaint);
                    mBackgroundView.drawBitmapToBackground(mBitmapForTouch, src, touchRectF, false,
                        true);

                }
            }
        }
        // The touch canvas is cleared on every call, even when nothing was drawn, so the next
        // touch starts empty.
        mCanvasForTouch.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        invalidate();
    }

    @Override
    public void enableInfiniteCanvasMode(boolean enable, float scaleForReferenceValue) {
        LogUtil.d(TAG,
            "enableInfiniteCanvasMode: enable=" + enable + ", ratio=" + scaleForReferenceValue);
        if (!enable) {
            mReferenceValueForPenSize = 1968.0F;
        } else {
            // Enabling multiplies the current value, so repeated calls compound: 1968 at ratio 2
            // gives 3936, and again gives 7872. Only disabling resets it to 1968.
            mReferenceValueForPenSize =
                mReferenceValueForPenSize * scaleForReferenceValue;
        }

        mBackgroundView.enableInfiniteCanvasMode(enable);
        mCanvasInfo.setReferenceValueForPenSize(mReferenceValueForPenSize);
    }

    @Override
    public void enableMarkPenDrawLine(boolean isMarkPenStraightLineMode) {
        // 设置是否支持标注直线模式
        mShapeHelper.enableMarkPenDrawLine(isMarkPenStraightLineMode);
    }

    @Override
    public void enableOnlyEraseTape(boolean enable) {
        mEraserHelper.enableOnlyEraseTape(enable);
    }

    @Override
    public void enablePredict(boolean enable) {
        this.mEnablePredict = enable;
        mInkSurfaceView.enablePredict(enable);
        LogUtil.d(TAG, "enablePredict: " + enable);
    }

    @Override
    public void executeBeautifyStroke() {
        mBeautifyHelper.executeBeautifyStroke();
    }

    @Override
    public Bitmap exportAsBitmap(RectF clipRect, boolean needClean, TapeState tapeState, int forceWidth, int forceHeight) {
        // Export relies on the draw handler passed to the export helper, so null is returned while
        // there is none.
        if (mDrawHandler == null) {
            return null;
        }
        return mExportHelper.exportAsBitmap(clipRect, needClean, tapeState, forceWidth, forceHeight);
    }

    @Override
    public void genericMotionEvent(MotionEvent motionEvent) {
        // 触控笔悬停进入时请求提升帧率
        if (motionEvent.getToolType(motionEvent.getActionIndex())
            != MotionEvent.TOOL_TYPE_STYLUS) {
            return;
        }
        // Exact equality: hover with only the primary stylus button pressed is ignored, other
        // button combinations pass.
        if (motionEvent.getButtonState() == MotionEvent.BUTTON_STYLUS_PRIMARY) {
            return;
        }
        if (motionEvent.getAction() != MotionEvent.ACTION_HOVER_ENTER) {
            return;
        }

        // 尚未设置过画布尺寸时校正 SurfaceView 的尺寸和位置
        if (mCountOfSetCanvasSize == 0) {
            correctSurfaceViewSizeAndLocation(false);
        }
        // Pen types 1 to 5 and 100 request the higher frame rate; any other pen type does not.
        if (mCurrentPen.getPenType() == 1
            || mCurrentPen.getPenType() == 2
            || mCurrentPen.getPenType() == 3
            || mCurrentPen.getPenType() == 4
            || mCurrentPen.getPenType() == 5
            || mCurrentPen.getPenType() == 100) {
            LogUtil.d(TAG, "receive generic motion event: request frame rate");
            // 请求提升帧率
            requestFrameRateHandle();
            // Message 773 follows 1000 ms after each frame-rate request.
            mMainHandler.sendEmptyMessageDelayed(773, 1000L);
        }
    }

    @Override
    public List<Stroke> getAllEquationResultStrokeList() {
        if (!isSmartAssistantEnable()) {
            return null;
        }
        return mSmartAssistant.getAllEquationResultStrokeList();
    }

    @Override
    public Bitmap getBitmapForTouch() {
        // The touch bitmap and its canvas may be recreated here, so callers should fetch them
        // again rather than keep old references.
        recreateBitmapForTouchIfNeed();
        return mBitmapForTouch;
    }

    @Override
    public Canvas getCanvasForTouch() {
        recreateBitmapForTouchIfNeed();
        return mCanvasForTouch;
    }


}
