package com.vivo.penengine.engine.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.doodle.engine.entity.Point;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.common.util.DeviceUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.engine.draw.beautify.IBeautifyHelper;
import com.vivo.penengine.engine.draw.beautify.OnBeautifyOperationCallback;
import com.vivo.penengine.engine.draw.color.IChangeColorHelper;
import com.vivo.penengine.engine.draw.color.OnChangeColorOperationCallback;
import com.vivo.penengine.engine.draw.eraser.IEraserHelper;
import com.vivo.penengine.engine.draw.eraser.OnEraserOperationCallback;
import com.vivo.penengine.engine.draw.export.OnExportOperationCallback;
import com.vivo.penengine.engine.draw.lasso.ILassoHelper;
import com.vivo.penengine.engine.draw.lasso.OnLassoOperationCallback;
import com.vivo.penengine.engine.draw.shape.IShapeHelper;
import com.vivo.penengine.engine.draw.shape.OnShapeOperationCallback;
import com.vivo.penengine.engine.draw.smart.general.ISmartAssistant;
import com.vivo.penengine.engine.draw.smart.general.SmartAssistantManager;
import com.vivo.penengine.engine.draw.smart.general.callback.OnSmartOperateCallback;
import com.vivo.penengine.engine.draw.smart.general.callback.SmartOperationListener;
import com.vivo.penengine.engine.draw.smart.general.view.SmartFrameView;
import com.vivo.penengine.engine.draw.tape.ITapeHelper;
import com.vivo.penengine.engine.draw.tape.OnTapeOperationCallback;
import com.vivo.penengine.engine.entity.ShapeData;
import com.vivo.penengine.engine.listener.LassoOperationListener;
import com.vivo.penengine.engine.listener.UndoRedoStackChangedListener;
import com.vivo.penengine.engine.util.DoodleUtil;
import com.vivo.penengine.engine.util.StrokeIdBuilder;
import com.vivo.penengine.engine.view.BackgroundView;
import com.vivo.penengine.engine.view.InkSurfaceView;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import java.util.ArrayList;
import java.util.List;

/**
 * Central drawing module: it receives touch and API calls, keeps canvas size and offscreen bitmap
 * state here, and passes work to the draw handler and the per-feature helpers. It also acts as the
 * callback target for those helpers.
 */
public class DrawModule implements IDrawModule, VivoStylusGestureManager.OnGestureCallback,
        OnLassoOperationCallback, OnEraserOperationCallback, OnChangeColorOperationCallback,
        OnBeautifyOperationCallback, OnShapeOperationCallback, OnExportOperationCallback,
        OnTapeOperationCallback, OnSmartOperateCallback {

    private String TAG = "DrawModule";

    // context
    private final Context mContext;

    // bitmap&canvas for draw
    private Canvas mCanvasForDraw;
    private Bitmap mBitmapForDraw;

    private final Paint mCanvasPaint;

    // data source
    private final List<Stroke> mCurStrokeList = new ArrayList<>();
    private final Object mLockForStrokesRect = new Object();
    private RectF mStrokesRectF = new RectF();

    // current pen
    private final Pen mCurrentPen;

    // real point
    private Point mRealPoint;
    private Point mRealBezierPoint;

    // last touch position
    private float mLastX = -1.0F;
    private float mLastY = -1.0F;
    private boolean mHasDrawnRealPoint;

    // predict point
    private Point mPredictPoint;
    private float mPredictRotation;

    private boolean mShowPredict = false;
    private int mPredictColor = Color.RED;

    // view group
    private final View mContentView;
    private final View mCanvasView;
    private InkSurfaceView mInkSurfaceView;
    private boolean mIsSurfaceViewVisible = true;

    // smart
    private ISmartAssistant mSmartAssistant;
    private SmartFrameView mSmartFrameView;

    // visible size & location
    private final Rect mVisibleRectForSurfaceViewInGlobalExcerpt = new Rect();
    private final Rect mContentViewVisibleRect = new Rect();

    // canvas size
    private int mCurCanvasWidth = -1;
    private int mCurCanvasHeight = -1;

    // real tool type
    private int mRealPenType = -1;

    // pointer that started the current stroke
    private int mDownPointId = -1;

    // background view
    private final BackgroundView mBackgroundView;

    /**
     * When true, the offscreen bitmap only covers mContentViewVisibleRect instead of the whole
     * canvas width and height.
     */
    private boolean mEnableLocalRenderMode; // false

    // supported functions
    private final boolean mEnableFrontBuffer = DeviceUtil.isPadDevice;

    // threads
    private DrawHandler mDrawHandler;

    // 根据用户配置是否使能手写功能
    private boolean mIsEnableHandWriting = !DeviceUtil.isStylusSupported();

    private boolean mCanvasSizeChangeFromStretch;
    private boolean mBitmapRecreateByNotifyVisibleRectChange;

    private boolean mIsHandwrittenNotesMode;

    private int mSettingPenType = -1;

    // assist class
    private final StrokeIdBuilder mStrokeIdBuilder = new StrokeIdBuilder();

    private IEraserHelper mEraserHelper;
    private ILassoHelper mLassoHelper;
    private IChangeColorHelper mChangeColorHelper;
    private IBeautifyHelper mBeautifyHelper;
    private ITapeHelper mTapeHelper;
    private IShapeHelper mShapeHelper;

    private UndoRedoStackChangedListener mUndoRedoStackChangedListener;

    // path loaded notify flag
    private boolean mHasInvokedPathLoaded = true;

    // canvas info
    private final CanvasInfo mCanvasInfo = new CanvasInfo();

    /**
     * The undo request is queued to the draw handler, with arg1 carrying the ignoreTouchClear
     * flag. The popups are dismissed even when there is no handler.
     */
    @Override
    public void undo(final boolean ignoreTouchClear) {
        LogUtil.d(TAG, "undo: " + ignoreTouchClear);
        if (mDrawHandler != null) {
            Message msg = Message.obtain();
            msg.what = 257; // undo
            msg.arg1 = ignoreTouchClear ? 1 : 0;
            mDrawHandler.sendMessage(msg);
        }
        mChangeColorHelper.dismissPopupWindow();
        mBeautifyHelper.dismissPopupWindow();
    }

    @Override
    public void setPen(Pen pen) {
        LogUtil.d(TAG, "setPen: pen=" + pen);
        // A new Pen is built here, so the queued message carries its own instance instead of the
        // caller's reference.
        Pen penNew = new Pen(pen);
        Message msg = Message.obtain();
        msg.what = 264; // update pen
        msg.obj = penNew;
        if (mDrawHandler != null) {
            // drop queued pen updates so that only the latest pen is applied
            mDrawHandler.removeMessages(264);
            mDrawHandler.sendMessage(msg);
            // The setting pen type is recorded only when the update was actually queued.
            mSettingPenType = penNew.getPenType();
        }
        mChangeColorHelper.dismissPopupWindow();
        mBeautifyHelper.dismissPopupWindow();
    }

    /**
     * 控制PredictStroke的显示与隐藏
     *
     * @param show           为true则显示预测笔迹
     * @param predictiveLine 预测曲线画笔颜色
     */
    @Override
    public void showPredict(boolean show, int predictiveLine) {
        mShowPredict = show;
        mPredictColor = predictiveLine;
        mInkSurfaceView.showPredict(show, predictiveLine);
    }

    @Override
    public void setHandWritingEnable(boolean isHandwriteEnable) {
        mIsEnableHandWriting = isHandwriteEnable;
        LogUtil.d(TAG, "setHandWritingEnable: " + isHandwriteEnable);
    }

    @Override
    public void setPredictPoint(Point predictPoint) {
        // With a front buffer, virtual predicted points are rendered directly, and only after a
        // real point has been drawn. Otherwise the method returns without invalidating. Without a
        // front buffer the whole view is invalidated.
        mPredictPoint = predictPoint;
        if (mEnableFrontBuffer) {
            if (mRealPoint != null && mRealBezierPoint != null
                    && predictPoint != null && mHasDrawnRealPoint) {
                renderFrontBufferedLayer(null,
                        DoodleUtil.generateVirtualPredictPoints(mRealBezierPoint, mRealPoint, mPredictPoint),
                        mPredictRotation);
            }
            return;
        }
        invalidate();
    }

    @Override
    public void setLocalRenderMode(boolean enable) {
        mEnableLocalRenderMode = enable;
        mCanvasInfo.setLocalRenderMode(enable);
    }

    @Override
    public boolean touchEvent(MotionEvent event) {
        int curPointerId = event.getPointerId(event.getActionIndex());
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                // A touch outside the lasso area while a pen type is waiting restores that pen,
                // leaves lasso mode and clears the waiting type. A touch inside the lasso keeps
                // lasso mode.
                if (mRealPenType != -1 && !mLassoHelper.isTouchInLassoArea((int) event.getX(),
                        (int) event.getY())) {
                    // 进入新工具作画时，需要先结束选取状态
                    mCurrentPen.setPenType(mRealPenType);
                    clearLassoMode();
                    mRealPenType = -1;
                }
                // The pointer that goes down owns the stroke. Moves and ups from other pointers do
                // not drive it.
                mDownPointId = curPointerId;
                mLastX = -1;
                mLastY = -1;
                touchEventDown(event);
                break;

            case MotionEvent.ACTION_MOVE:
                if (mDownPointId == curPointerId) {
                    // skip repeated move events at the same position for these pens
                    if ((mCurrentPen.getPenType() == 5 || mCurrentPen.getPenType() == 4 ||
                            mCurrentPen.isEraserPen()) && mLastX == event.getX() && mLastY == event.getY()) {
                        return true;
                    }
                    touchEventMove(event);
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                if (mDownPointId == curPointerId) {
                    touchEventUpOrCancel(event);
                } else {
                    // An up from a pointer that does not own the stroke only clears the predicted
                    // point and redraws. The stroke continues.
                    mPredictPoint = null;
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the stroke whichever pointer it reports.
                touchEventUpOrCancel(event);
                break;

            default:
                break;
        }
        // Recorded after every handled event so the next move can detect a repeated position.
        // Every event is consumed.
        mLastX = event.getX();
        mLastY = event.getY();
        return true;
    }

    @Override
    public void setIsNightMode(boolean isNightMode) {
        mLassoHelper.setIsNightMode(isNightMode);
        mChangeColorHelper.setIsNightMode(isNightMode);
        mBeautifyHelper.setIsNightMode(isNightMode);
        mTapeHelper.setIsNightMode(isNightMode);
    }

    @Override
    public void setHandwrittenNotesMode(boolean isHandwrittenNotesMode) {
        mLassoHelper.setHandwrittenNotesMode(isHandwrittenNotesMode);
        mIsHandwrittenNotesMode = isHandwrittenNotesMode;
        if (isHandwrittenNotesMode) {
            // A new assistant is created each time the mode is enabled. Disabling the mode leaves
            // the existing instance in place.
            mSmartAssistant = new SmartAssistantManager(mCanvasView, mCanvasInfo, mCurStrokeList, mSmartFrameView,
                    mDrawHandler, mStrokeIdBuilder, mLassoHelper, this);
        }

        LogUtil.d(TAG, "setHandwrittenNotesMode: isHandwrittenNotesMode=" + isHandwrittenNotesMode);
    }

    /**
     * 设置Surface View 的大小和位置
     *
     * @param rect 原始view的边框
     */
    @Override
    public void setSurfaceViewSizeAndLocation(Rect rect) {
        // only for extract annotation
        if (!"com.vivo.extractannotate".equals(mContext.getPackageName())) {
            return;
        }
        // The log and the correction run while the stored rect still holds the previous value. It
        // is replaced only afterwards.
        LogUtil.d(TAG, "setSurfaceViewSizeAndLocation: " + mVisibleRectForSurfaceViewInGlobalExcerpt);
        realCorrectSurfaceViewSizeAndLocation(rect);

        mVisibleRectForSurfaceViewInGlobalExcerpt.set(rect);
    }

    @Override
    public void setSurfaceViewVisible(boolean visible) {
        mIsSurfaceViewVisible = visible;
        mInkSurfaceView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void stretchCanvasBottom(int offsetYInDisplay) {
        LogUtil.d(TAG, "stretchCanvasBottom: canvas height=" + mCurCanvasHeight + ", bottom offset=" + offsetYInDisplay);
        // A zero offset or an unknown height changes nothing, but still sends a pending
        // path-loaded notification.
        if (mCurCanvasHeight == -1 || offsetYInDisplay == 0) {
            LogUtil.d(TAG, "stretchCanvasBottom: canvas height not valid or bottom offset is 0");
            if (!mHasInvokedPathLoaded) {
                LogUtil.d(TAG, "stretchCanvasBottom: path loaded: true");
                notifyPathLoaded(true);
            }
            return;
        }
        // The resulting height must stay positive. For example, height 1000 with offset -1000
        // gives 0 and is rejected.
        if (mCurCanvasHeight + offsetYInDisplay <= 0) {
            LogUtil.d(TAG, "stretchCanvasBottom: final height < 0");
            if (!mHasInvokedPathLoaded) {
                LogUtil.d(TAG, "stretchCanvasBottom: path loaded: true");
                notifyPathLoaded(true);
            }
            return;
        }

        if (mEnableLocalRenderMode) {
            checkVisibleRectChangedInternal();
            // 需要写在裁剪之后
            mContentViewVisibleRect.bottom = mContentViewVisibleRect.bottom + offsetYInDisplay;

            if (mContentViewVisibleRect.isEmpty()) {
                return;
            }
        } else {
            // In full-canvas mode the offscreen state is reset to the new full size before the
            // bitmap is copied.
            realResetOffscreenDraw(mCurCanvasWidth, mCurCanvasHeight + offsetYInDisplay);
        }
        // Old content is copied at the origin, so the top stays fixed. Extra rows at the bottom
        // start transparent. A negative offset crops the bottom rows.
        if (mBitmapForDraw != null && !mBitmapForDraw.isRecycled()) {
            Bitmap temp;
            if (mEnableLocalRenderMode) {
                temp = Bitmap.createBitmap(mContentViewVisibleRect.width(), mContentViewVisibleRect.height(), Bitmap.Config.ARGB_8888);
            } else {
                temp = Bitmap.createBitmap(mCurCanvasWidth, mCurCanvasHeight + offsetYInDisplay, Bitmap.Config.ARGB_8888);
            }
            Canvas newCanvas = new Canvas(temp);
            newCanvas.setNightMode(0);
            newCanvas.drawBitmap(mBitmapForDraw, 0, 0, mCanvasPaint);
            mBitmapForDraw.recycle();
            // The bitmap is created from temp, and temp is recycled once the new canvas exists.
            mBitmapForDraw = Bitmap.createBitmap(temp);
            mCanvasForDraw = new Canvas(mBitmapForDraw);
            mBitmapRecreateByNotifyVisibleRectChange = false;
            mCanvasForDraw.setNightMode(0);
            temp.recycle();
        }
        // The tape helper must receive the old height, so this call comes before mCurCanvasHeight
        // is updated.
        mTapeHelper.stretchCanvasBottom(mCurCanvasWidth, mCurCanvasHeight, offsetYInDisplay);

        // Example: height 2000 with offset 300 gives 2300, and the message's arg1 becomes 2300 -
        // 300 = 2000, the old height.
        mCurCanvasHeight += offsetYInDisplay;
        View parent = (View) mContentView.getParent();
        if (parent != null) {
            ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
            layoutParams.height = mCurCanvasHeight;
            // This flag marks that the coming size change of the content view comes from a
            // stretch.
            if (mContentView.getHeight() != mCurCanvasHeight) {
                mCanvasSizeChangeFromStretch = true;
            }
            parent.setLayoutParams(layoutParams);
        } else {
            LogUtil.d(TAG, "stretchCanvasBottom: parent is null");
        }

        Message msg = Message.obtain();
        msg.what = 273; // stretch canvas bottom
        // arg1: old height, arg2: offset
        msg.arg1 = mCurCanvasHeight - offsetYInDisplay;
        msg.arg2 = offsetYInDisplay;
        // The height and layout are already updated even if no handler exists to receive this
        // message.
        if (mDrawHandler != null) {
            mDrawHandler.sendMessage(msg);
        }
    }


    @Override
    public void stretchCanvasTop(int offsetYInDisplay) {
        LogUtil.d(TAG, "stretchCanvasTop: canvas height=" + mCurCanvasHeight + ", top offset=" + offsetYInDisplay);
        // Unlike stretchCanvasBottom, these early returns send no path-loaded notification.
        if (mCurCanvasHeight == -1 || offsetYInDisplay == 0) {
            return;
        }
        if (mCurCanvasHeight + offsetYInDisplay <= 0) {
            LogUtil.d(TAG, "stretchCanvasTop: final height < 0");
            return;
        }

        if (mEnableLocalRenderMode) {
            checkVisibleRectChangedInternal();
            // In local render mode the visible rect's top moves up by the offset, and the
            // background's draw bound shifts to match.
            mContentViewVisibleRect.top = mContentViewVisibleRect.top - offsetYInDisplay;
            mBackgroundView.offsetBitmapDrawBound(offsetYInDisplay);

            if (mContentViewVisibleRect.isEmpty()) {
                return;
            }
        } else {
            realResetOffscreenDraw(mCurCanvasWidth, mCurCanvasHeight + offsetYInDisplay);
        }
        if (mBitmapForDraw != null && !mBitmapForDraw.isRecycled()) {
            Bitmap temp;
            if (mEnableLocalRenderMode) {
                temp = Bitmap.createBitmap(mContentViewVisibleRect.width(), mContentViewVisibleRect.height(), Bitmap.Config.ARGB_8888);
            } else {
                temp = Bitmap.createBitmap(mCurCanvasWidth, mCurCanvasHeight + offsetYInDisplay, Bitmap.Config.ARGB_8888);
            }
            Canvas newCanvas = new Canvas(temp);
            newCanvas.setNightMode(0);
            // A positive offset draws the old content lower by offset, opening blank space at the
            // top. A negative offset drops the top -offset rows. Example: height 1000 with offset
            // -200 copies source rows 200 onward into destination rows 0..800.
            if (offsetYInDisplay > 0) {
                newCanvas.drawBitmap(mBitmapForDraw, 0, offsetYInDisplay, mCanvasPaint);
            } else {
                Rect srcRect = new Rect(0, -offsetYInDisplay, mBitmapForDraw.getWidth(), mBitmapForDraw.getHeight());
                RectF dstRect = new RectF(0, 0, mCurCanvasWidth, mCurCanvasHeight + offsetYInDisplay);
                newCanvas.drawBitmap(mBitmapForDraw, srcRect, dstRect, mCanvasPaint);
            }
            mBitmapForDraw.recycle();
            mBitmapForDraw = Bitmap.createBitmap(temp);
            mCanvasForDraw = new Canvas(mBitmapForDraw);
            mBitmapRecreateByNotifyVisibleRectChange = false;
            mCanvasForDraw.setNightMode(0);
            temp.recycle();
        }
        mTapeHelper.stretchCanvasTop(mCurCanvasWidth, mCurCanvasHeight, offsetYInDisplay);
        // The eraser base-layer top and the lasso Y offset shift by the same amount so they stay
        // aligned with the moved content.
        mEraserHelper.setTopOfBaseLayer(mEraserHelper.getTopOfBaseLayer() + offsetYInDisplay);
        mLassoHelper.setLassoMoveY(mLassoHelper.getLassoMoveY() + offsetYInDisplay);
        mCurCanvasHeight += offsetYInDisplay;
        View parent = (View) mContentView.getParent();
        if (parent != null) {
            ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
            layoutParams.height = mCurCanvasHeight;
            if (mContentView.getHeight() != mCurCanvasHeight) {
                mCanvasSizeChangeFromStretch = true;
            }
            parent.setLayoutParams(layoutParams);
        } else {
            LogUtil.e(TAG, "stretchCanvasTop: parent view is null");
        }

        Message msg = Message.obtain();
        msg.what = 272; // stretch canvas top
        // arg1: old height, arg2: offset
        msg.arg1 = mCurCanvasHeight - offsetYInDisplay;
        msg.arg2 = offsetYInDisplay;
        if (mDrawHandler != null) {
            mDrawHandler.sendMessage(msg);
        }

        // The strokes rect is shared through mLockForStrokesRect. Only a non-empty rect is moved
        // with the content.
        synchronized (mLockForStrokesRect) {
            if (!mStrokesRectF.isEmpty()) {
                mStrokesRectF.offset(0, offsetYInDisplay);
            }
        }
    }


    @Override
    public void setRichTextRectInLassoMode(List<List<PointF>> richTextRectFInLasso) {
        mLassoHelper.setRichTextRectInLassoMode(richTextRectFInLasso);
    }

    @Override
    public void setHasRichTextInLassoMode(int hasRichTextInLasso) {
        mLassoHelper.setHasRichTextInLassoMode(hasRichTextInLasso);
    }

    @Override
    public void setHasRichTextInCopiedData(List<PointF> richTextFInCopiedData) {
        mLassoHelper.setHasRichTextInCopiedData(richTextFInCopiedData);
    }

    @Override
    public void showChangeColorPopupWindow() {
        mChangeColorHelper.showChangeColorPopupWindow(mLassoHelper.getLassoColorSet(), mLassoHelper.getLassoPathBound());
    }

    @Override
    public void showLassoMenu(final int x, final int y) {
        // The menu is built on the draw handler's thread, not the caller's.
        mDrawHandler.post(() -> showLassoMenuOnHandler(x, y));
    }

    @Override
    public void showLastLassoMenu() {
        mLassoHelper.showLastLassoMenu();
    }

    @Override
    public void setUndoRedoStackChangedListener(UndoRedoStackChangedListener undoRedoStackChangedListener) {
        mUndoRedoStackChangedListener = undoRedoStackChangedListener;
    }

    @Override
    public void setLassoOperationListener(LassoOperationListener lassoOperationListener) {
        mLassoHelper.setLassoOperationListener(lassoOperationListener);
    }

    @Override
    public void setIsSupportAiCreate(boolean isSupportAi) {
        mLassoHelper.setIsSupportAiCreate(isSupportAi);
    }

    @Override
    public void setShapeData(ShapeData shapeData) {
        mShapeHelper.setShapeData(shapeData, getPenSizeScaleRatioForCurrentPen(mCurCanvasWidth),
                getPenSizeScaleRatioForCanvas(mCurCanvasWidth), mPredictRotation);
    }

    @Override
    public void setSmartOperationListener(SmartOperationListener listener) {
        // This does nothing until handwritten-notes mode has created an assistant.
        if (mSmartAssistant != null) {
            mSmartAssistant.setSmartOperationListener(listener);
        }
    }
}
