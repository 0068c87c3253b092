package com.vivo.penengine.engine.draw;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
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
import com.vivo.penengine.engine.draw.export.IExportHelper;
import com.vivo.penengine.engine.draw.export.OnExportOperationCallback;
import com.vivo.penengine.engine.draw.lasso.ILassoHelper;
import com.vivo.penengine.engine.draw.lasso.OnLassoOperationCallback;
import com.vivo.penengine.engine.draw.shape.IShapeHelper;
import com.vivo.penengine.engine.draw.shape.OnShapeOperationCallback;
import com.vivo.penengine.engine.draw.smart.general.ISmartAssistant;
import com.vivo.penengine.engine.draw.smart.general.callback.OnSmartOperateCallback;
import com.vivo.penengine.engine.draw.smart.general.view.SmartFrameView;
import com.vivo.penengine.engine.draw.tape.ITapeHelper;
import com.vivo.penengine.engine.draw.tape.OnTapeOperationCallback;
import com.vivo.penengine.engine.entity.step.BaseStep;
import com.vivo.penengine.engine.entity.step.BeautifyStep;
import com.vivo.penengine.engine.entity.step.ChangeColorStep;
import com.vivo.penengine.engine.entity.step.DeleteStep;
import com.vivo.penengine.engine.entity.step.DrawStep;
import com.vivo.penengine.engine.entity.step.MoveStep;
import com.vivo.penengine.engine.entity.step.PointEraseStep;
import com.vivo.penengine.engine.entity.step.RotateStep;
import com.vivo.penengine.engine.entity.step.ScaleStep;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.engine.listener.UndoRedoStackChangedListener;
import com.vivo.penengine.engine.util.DoodleUtil;
import com.vivo.penengine.engine.util.StrokeIdBuilder;
import com.vivo.penengine.engine.util.TapeDrawUtil;
import com.vivo.penengine.engine.view.AdjustFrameView;
import com.vivo.penengine.engine.view.BackgroundView;
import com.vivo.penengine.engine.view.InkSurfaceView;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import com.vivo.penrender.pen.OffscreenDraw;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.app.Activity;
import android.graphics.Path;
import android.widget.FrameLayout;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.vivo.penengine.common.entity.TapeRedrawReason;
import com.vivo.penengine.common.util.MathUtil;
import android.os.Bundle;
import android.os.Message;
import com.vivo.penengine.engine.entity.ShapeData;
import com.vivo.penengine.engine.entity.StepType;
import com.vivo.penengine.engine.entity.step.DrawFormulaResultStep;
import com.vivo.penengine.engine.util.PressureUtil;
import java.util.Iterator;
import android.graphics.Matrix;
import androidx.core.view.OneShotPreDrawListener;
import com.vivo.penengine.engine.util.ConvertUtil;
import com.vivo.penengine.engine.util.TextureUtil;
import android.net.Uri;
import android.provider.Settings;
import com.vivo.penengine.common.entity.TapeState;
import com.vivo.penengine.engine.util.ExtendUtil;
import android.view.ViewGroup;
import java.util.concurrent.CountDownLatch;
import android.annotation.SuppressLint;
import android.os.SystemClock;
import com.vivo.penengine.engine.entity.SplitStroke;
import com.vivo.penengine.toolpicker.vcode.StylusUseTimeConfig;
import com.vivo.penengine.common.util.BitmapUtil;
import com.vivo.penengine.common.util.Constants;
import android.content.ContentResolver;
import com.vivo.doodle.engine.entity.StrokesContainer;
import com.vivo.penengine.engine.util.StrokesContainerUtil;
import com.vivo.penengine.engine.util.DouglasPeuckerSimplifier;
import java.io.File;
import android.content.IntentFilter;
import android.os.Build;
import com.vivo.penengine.engine.util.RefreshRateRequester;
import com.vivo.doodle.engine.entity.DoodleRecorder;
import com.vivo.penengine.engine.draw.beautify.BeautifyHelper;
import com.vivo.penengine.engine.draw.color.ChangeColorHelper;
import com.vivo.penengine.engine.draw.eraser.EraserHelper;
import com.vivo.penengine.engine.draw.export.ExportHelper;
import com.vivo.penengine.engine.draw.lasso.LassoHelper;
import com.vivo.penengine.engine.draw.shape.ShapeHelper;
import com.vivo.penengine.engine.draw.tape.TapeHelper;
import com.vivo.penengine.toolpicker.util.VCodeUtils;
import com.vivo.penengine.common.util.SystemPropertiesUtils;
import java.util.Set;
import android.annotation.Nullable;
import com.vivo.penengine.common.util.DisplayUtil;
import android.graphics.PointF;
import com.vivo.penengine.engine.draw.smart.general.SmartAssistantManager;
import com.vivo.penengine.engine.draw.smart.general.callback.SmartOperationListener;
import com.vivo.penengine.engine.listener.LassoOperationListener;
import android.os.Handler;
import com.vivo.penengine.common.util.WindowUtil;
import java.util.HashSet;

public class DrawModule implements
        IDrawModule,
        VivoStylusGestureManager.OnGestureCallback,
        OnLassoOperationCallback,
        OnEraserOperationCallback,
        OnChangeColorOperationCallback,
        OnBeautifyOperationCallback,
        OnShapeOperationCallback,
        OnExportOperationCallback,
        OnTapeOperationCallback,
        OnSmartOperateCallback {
    private String TAG = "DrawModule";
    /**
     * Message codes; each must stay distinct from the others so the handlers can tell the messages
     * apart.
     */
    private static final int MSG_SET_CANVAS_SIZE = 256;
    private static final int MSG_UNDO = 257;
    private static final int MSG_REDO = 258;
    private static final int MSG_CLEAR_LASSO_MODE = 259;
    private static final int MSG_CLEAR_CANVAS = 260;
    private static final int MSG_PROCESS_TOUCH_EVENT = 261;
    private static final int MSG_SAVE = 262;
    private static final int MSG_LOAD = 263;
    private static final int MSG_SET_PEN = 264;
    private static final int MSG_SET_BASE_LAYER = 265;
    private static final int MSG_STRETCH_CANVAS_TOP = 272;
    private static final int MSG_STRETCH_CANVAS_BOTTOM = 273;
    private static final int MSG_CLEAR_STEP = 274;
    private static final int MSG_PART_REDRAW_AREAS = 275;
    private static final int MSG_PART_REDRAW_BACKGROUND_INVISIBLE_AREAS = 276;
    private static final int MSG_CHANGE_LASSO_COLOR = 277;
    private static final int MSG_DRAW_BY_DOODLE_RECORDER = 278;
    private static final int MSG_BEAUTIFY_STROKE_LIST = 288;
    private static final int MSG_PREPARE_TOUCH_BITMAP = 769;
    private static final int MSG_DRAW_FOR_MOVE = 770;
    private static final int MSG_DRAW_FOR_UP = 771;
    private static final int MSG_CANCEL = 772;
    private static final int MSG_RELEASE_FRAME_RATE_HANDLE = 773;
    private static final int FPS_60 = 60;
    private static final int REFRESH_RATE_90HZ = 90;
    private static final int REFRESH_RATE_120HZ = 120;
    /**
     * 5 * 1024 * 1024 = 5,242,880.
     */
    private static final int SCREENSHOT_MAX_BITMAP_SIZE_IN_LOCAL_RENDER_MODE = 5 * 1024 * 1024;
    /**
     * Upper limit for the longer side of the lasso bitmap built in redraw.
     */
    private static final int LASSO_BITMAP_MAX_SIZE = 1000;
    private static final String KEY_CANVAS_WIDTH = "canvas_width";
    private static final String KEY_CANVAS_HEIGHT = "canvas_height";
    private static final String KEY_DRAW_AREAS = "draw_areas";
    private static final String KEY_POINTS = "points";
    private static final String KEY_REAL_POINT = "real_point";
    private static final String KEY_BEZIER_POINT = "bezier_point";
    private static final String KEY_VISIBLE_RECT = "visible_rect";
    private static final String KEY_LOAD_PATH = "load_path";
    private static final String KEY_STROKE_POINTS = "total_points";
    private static final String KEY_TOUCH_POINT_SIZE = "touch_point_size";
    private static final String KEY_LAST_IS_DOWN = "last_is_down";
    private static final String KEY_ROTATION = "rotation";
    private static final String KEY_TAPE_STATE = "tape_state";
    private static final String KEY_STROKE_BOUND = "stroke_bound";
    private static final String KEY_BEAUTIFY_LEVEL = "beautify_level";
    private static final String KEY_BEAUTIFY_FONT_NAME = "beautify_font_name";
    private static final String KEY_BEAUTIFY_ID = "beautify_id";
    private static final int DOWN_TO_LAST_ONSCREEN_DURATION = 30;
    private static final int REFERENCE_VALUE_FOR_PEN_SIZE = 1968;
    private static final int PREDICT_BITMAP_SIZE = 600;
    private static final int DEFAULT_FILTER_NUM_FOR_ERASER = 1;
    private static final int AUTO_REFRESH_MODE = 1;
    public static final int SURFACE_VIEW_DEFAULT_SIZE = 10;
    private final Context mContext;
    private boolean mIsTouching;

    private final List<BaseStep> mUndoStepList = new ArrayList<>();
    private final Object mLockForUndoStack = new Object();
    private final List<BaseStep> mRedoStepList = new ArrayList<>();
    private final Object mLockForRedoStack = new Object();
    private final List<Stroke> mCurStrokeList = new ArrayList<>();
    private final Object mLockForStrokesRect = new Object();
    private RectF mStrokesRectF = new RectF();
    private final StrokeIdBuilder mStrokeIdBuilder = new StrokeIdBuilder();
    private final Pen mCurrentPen;
    private Integer mLastUsedColor;
    private int mRealPenType = -1;
    private UndoRedoStackChangedListener mUndoRedoStackChangedListener;
    private Point mRealPoint;

    private Point mRealBezierPoint;
    private Point mPredictPoint;
    private float mPredictRotation;
    private Stroke mDrawingStroke;
    private final View mCanvasView;
    private final View mContentView;
    private final BackgroundView mBackgroundView;
    private InkSurfaceView mInkSurfaceView;
    private final AdjustFrameView mAdjustFrameView;
    private SmartFrameView mSmartFrameView;
    private final PorterDuffXfermode mSrcMode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
    private final Paint mCanvasPaint;
    private final Paint mPaintForOffscreenDraw;
    private HandlerThread mDrawThread;
    private DrawHandler mDrawHandler;
    private DrawModuleCallback mDrawModuleCallback;
    private DrawStatusListener mDrawStatusListener;
    private ILassoHelper mLassoHelper;
    private IEraserHelper mEraserHelper;
    private IChangeColorHelper mChangeColorHelper;
    private IBeautifyHelper mBeautifyHelper;
    private IShapeHelper mShapeHelper;
    private IExportHelper mExportHelper;
    private ITapeHelper mTapeHelper;
    private ISmartAssistant mSmartAssistant;
    private VelocityTracker mVelocityTracker;
    //mDownPointId: default value is -1.
    private int mDownPointId = -1;
    private final List<Point> mTouchPointList = new ArrayList<>();
    //control predict line draw, default no draw.
    private boolean mShowPredict = false;
    private int mPredictColor = Color.RED;
    private boolean mLockPenSizeWhenScale;
    // Tasks posted through this handler run on the UI thread whatever thread calls redraw.
    private final MainHandler mMainHandler = new MainHandler(Looper.getMainLooper());
    private int mCanvasWidthWaitingForRedraw = -1;
    private int mCurCanvasWidth = -1;
    private int mCurCanvasHeight = -1;
    private float mBasePenSizeScaleRatio;
    private boolean mHasReleased;
    private Bitmap mBitmapForTouch;
    private Canvas mCanvasForTouch;
    private Bitmap mBitmapForDraw;
    private Canvas mCanvasForDraw;
    private Bitmap mBitmapForPredict;
    private Canvas mCanvasForPredict;
    private OffscreenDraw mOffscreenForMainThread;
    private OffscreenDraw mOffscreenForChildThread;
    private OffscreenDraw mOffscreenForPredict;
    private Bitmap mBitmapForTransition;
    private float mScaleForTransition;
    private float mLastX = -1;
    private float mLastY = -1;
    private Pen mPenWaitingToSet;
    private String mCanvasTargetPath;

    private boolean mEnablePredict = true;
    private boolean mHasInvokedPathLoaded = true;
    private int mCountForEraser;
    private int mFilterNumForEraser = DEFAULT_FILTER_NUM_FOR_ERASER;
    private long mRefreshRateRequesterHandle = -1;
    private final Rect mContentViewVisibleRect = new Rect();

    private int mRefreshRate;
    /**
     * Finger handwriting starts enabled only on devices without stylus support.
     */
    private boolean mIsEnableHandWriting = !DeviceUtil.isStylusSupported();
    private boolean mIsHandwrittenNotesMode;
    private boolean mBitmapRecreateByNotifyVisibleRectChange;
    private boolean mIsLeach = false;
    private boolean mIsNightModeForOnConfigurationChanged;

    private MotionEvent mDownEvent;
    private boolean mIsSurfaceViewVisible = true;

    /**
     * Listens for the user unlocking the screen and then refreshes the canvas.
     */
    private final BroadcastReceiver mScreenStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ACTION_USER_PRESENT is acted on; null intents, null actions and other actions
            // are ignored.
            if (intent != null && intent.getAction() != null && Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                LogUtil.d(TAG, "onReceive: user present");
                // In local render mode the visible rect is re-checked. Otherwise the canvas is
                // resized to its current width and height.
                if (mEnableLocalRenderMode) {
                    checkVisibleRectChangedInternal();
                } else {
                    updateCanvasSize(mCurCanvasWidth, mCurCanvasHeight);
                }
            }
        }
    };
    private boolean mEnableLocalRenderMode;
    /**
     * Fixed when the object is created, from the pad-device check.
     */
    private final boolean mEnableFrontBuffer = DeviceUtil.isPadDevice;
    private boolean mIsBluetoothPenConnected = false;
    private int mSettingPenType = -1;
    private final VivoStylusGestureManager.PenConnectionCallback mPenConnectionCallback = new VivoStylusGestureManager.PenConnectionCallback() {
        @Override
        public void onConnected() {
            LogUtil.d(TAG, "pen connection callback: onConnected");
            // The connection flag is updated on the main looper rather than on the callback's
            // thread.
            mMainHandler.post(() -> setIsBluetoothPenConnected(true));
        }

        @Override
        public void onDisconnected() {
            LogUtil.d(TAG, "pen connection callback: onDisconnected");
            mMainHandler.post(() -> setIsBluetoothPenConnected(false));
        }
    };
    private final VivoStylusGestureManager.ServiceConnectionCallback mServiceConnectionCallback = new VivoStylusGestureManager.ServiceConnectionCallback() {
        @Override
        public void onConnected() {
            VivoStylusGestureManager.PenConnectionStatus penConnectionStatus = VivoStylusGestureManager.getInstance(mContext).getPenConnectionStatus();
            LogUtil.d(TAG, "setServiceConnectionCallback: service connected, state=" + penConnectionStatus);
            // Only a definite CONNECTED or DISCONNECTED status updates the flag; any other status
            // leaves it unchanged. Unlike the pen callbacks, this update is not posted.
            if (penConnectionStatus == VivoStylusGestureManager.PenConnectionStatus.CONNECTED
                    || penConnectionStatus == VivoStylusGestureManager.PenConnectionStatus.DISCONNECTED) {
                setIsBluetoothPenConnected(penConnectionStatus == VivoStylusGestureManager.PenConnectionStatus.CONNECTED);
            }
        }
    };
    private boolean mIsFirstInvokeCanvasSize = true;
    private final Rect mLastVisibleRectForSetCanvasSize = new Rect();
    private boolean mCanvasSizeChangeFromStretch;
    private int mCountOfSetCanvasSize;
    private final Rect mVisibleRectForTransition = new Rect();
    private int mCanvasWidthForTransition;
    private int mCanvasWidthForSave;
    private int mTargetWritingVibrateWaveform;
    private float mLastXForPointErase = -1;
    private float mLastYForPointErase = -1;
    private final List<Pair<Integer, List<MotionEvent>>> mPendingTouchDataList = new ArrayList<>();
    private boolean mNeedPendingEvents;
    private long mLastOnScreenTimeStamp;
    private float mReferenceValueForPenSize = REFERENCE_VALUE_FOR_PEN_SIZE;
    private final CanvasInfo mCanvasInfo = new CanvasInfo();
    private boolean mHasDownEvent;
    private ContentObserver mContentObserver;
    private final Rect mVisibleRectForSurfaceViewInGlobalExcerpt = new Rect();

    /**
     * Old and new view sizes kept together in mViewSizeWaitingToSet.
     */
    private static class ViewSizeInternal {
        int oldWidth;
        int oldHeight;
        int curWidth;
        int curHeight;
    }

    private ViewSizeInternal mViewSizeWaitingToSet;
    private boolean mNotifyVisibleRectChangeFinished = true;

    private boolean mHasRegisterReceiver;
    private boolean mIsLoading;
    private boolean mBitmapForTouchIsRecreatedWhenDown;

    private RectF mTempLassoRectF;
    private boolean mHasDrawnRealPoint;
    private boolean mWaitingToNotifyVisibleRectChange;
    private boolean mHasPreparedSurfaceViewRender;

    private void realCorrectSurfaceViewSizeAndLocation() {
        // When running inside the package named here, the surface view's size and location are
        // left unchanged.
        if ("com.vivo.extractannotate".equals(mContext.getPackageName())) {
            return;
        }
        realCorrectSurfaceViewSizeAndLocation(mContentViewVisibleRect);
    }

    /**
     * Redraws the canvas for the given width and height. Strokes in the lasso selection go into a
     * separate bitmap whose longer side is at most LASSO_BITMAP_MAX_SIZE. The other uncleared
     * strokes are drawn offscreen, and every result is handed to the main looper. The lasso
     * helper's stroke id list must be non-null, since isEmpty and contains are called on it.
     */
    private void redraw(int width, int height, Rect size, boolean onlyDrawLasso, boolean isFromCanvasSizeChange,
                        boolean isFromLoad, RectF lassoBoundOfOldSize) {
        LogUtil.d(TAG, "redraw: only draw lasso=" + onlyDrawLasso + ", isFromCanvasSizeChange=" + isFromCanvasSizeChange
                + ", isFromLoad=" + isFromLoad);
        Bitmap lassoBitmap = null;
        RectF rectOfLassoAfterLayoutChange = null;
        float scale = 1;
        List<Long> strokeIdList = mLassoHelper.getLassoStrokeIdList();
        // The lasso bitmap is built only when a selection exists and the redraw is not caused by a
        // canvas size change. Otherwise lassoBitmap stays null and scale stays 1.
        if (!strokeIdList.isEmpty() && !isFromCanvasSizeChange) {
            List<Stroke> strokesOfLasso = DoodleUtil.findStrokeListById(mCurStrokeList, strokeIdList);
            RectF boundOfLassoBeforeLayoutChange;
            // A non-empty bound measured before the layout change takes priority. Otherwise the
            // bound is recomputed from the current strokes at this width.
            if (lassoBoundOfOldSize != null && !lassoBoundOfOldSize.isEmpty()) {
                boundOfLassoBeforeLayoutChange = lassoBoundOfOldSize;
            } else {
                boundOfLassoBeforeLayoutChange = DoodleUtil.getBoundOfStrokeList(strokesOfLasso,
                        getPenSizeScaleRatioForCanvas(width), true);
            }
            // Only a bound with positive width and height gets a bitmap; an empty bound leaves
            // lassoBitmap null.
            if (boundOfLassoBeforeLayoutChange.width() > 0 && boundOfLassoBeforeLayoutChange.height() > 0) {
                if (Math.max(boundOfLassoBeforeLayoutChange.width(), boundOfLassoBeforeLayoutChange.height()) > LASSO_BITMAP_MAX_SIZE) {
                    // The longer side is capped at LASSO_BITMAP_MAX_SIZE and the other side keeps
                    // the same ratio. A 2000 x 500 bound gives scale 0.5 and a 1000 x 250 bitmap.
                    // The strokes drawn into it below are scaled by this same factor.
                    scale = LASSO_BITMAP_MAX_SIZE / Math.max(boundOfLassoBeforeLayoutChange.width(), boundOfLassoBeforeLayoutChange.height());
                    lassoBitmap = Bitmap.createBitmap((int) (boundOfLassoBeforeLayoutChange.width() * scale),
                            (int) (boundOfLassoBeforeLayoutChange.height() * scale), Bitmap.Config.ARGB_8888);
                } else {
                    lassoBitmap = Bitmap.createBitmap((int) boundOfLassoBeforeLayoutChange.width(),
                            (int) boundOfLassoBeforeLayoutChange.height(), Bitmap.Config.ARGB_8888);
                }
                LogUtil.d(TAG, "redraw: lasso bitmap size="
                        + lassoBitmap.getWidth() + " " + lassoBitmap.getHeight() + ", lasso scale ratio=" + scale);
                // This refers to the same RectF object as the bound, not a copy.
                rectOfLassoAfterLayoutChange = boundOfLassoBeforeLayoutChange;
                final Canvas canvasForLasso = new Canvas(lassoBitmap);
                VReflectionUtils.setCanvasNightMode(canvasForLasso, 0);
                mLassoHelper.setLassoMoveX(boundOfLassoBeforeLayoutChange.left);
                mLassoHelper.setLassoMoveY(boundOfLassoBeforeLayoutChange.top);
                mLassoHelper.setLassoScaleParams(scale, boundOfLassoBeforeLayoutChange);
                LogUtil.d(TAG, "redraw: lassoMoveX=" + boundOfLassoBeforeLayoutChange.left
                        + ", lassoMoveY=" + boundOfLassoBeforeLayoutChange.top);
                // Tape strokes (pen type 100) are copied, moved and drawn by TapeDrawUtil;
                // all other strokes go through offscreen drawing.
                List<Stroke> strokesExceptTape = new ArrayList<>();
                List<Stroke> tapeStrokesCopy = new ArrayList<>();
                for (Stroke stroke : strokesOfLasso) {
                    if (stroke != null && !stroke.isCleared() && stroke.getPen() != null) {
                        if (stroke.getPen().getPenType() == 100) {
                            // Tape strokes are copied so the offset and scale applied below change
                            // the copies, not the lasso's own stroke objects.
                            Stroke tapeStroke = new Stroke(stroke);
                            // The copy is given its source's id explicitly, so both carry the same
                            // id.
                            tapeStroke.setId(stroke.getId());
                            tapeStrokesCopy.add(tapeStroke);
                        } else {
                            strokesExceptTape.add(stroke);
                        }
                    }
                }
                // Offsetting by the negated bound origin moves the lasso into bitmap space. With
                // the bound at left 300 and top 120, a point at (310, 130) lands at (10, 10)
                // before scaling.
                drawLassoStrokeUseOffscreenDraw(strokesExceptTape, width, scale,
                        -boundOfLassoBeforeLayoutChange.left, -boundOfLassoBeforeLayoutChange.top, canvasForLasso);

                DoodleUtil.scaleAndOffsetStrokeIfNeed(-boundOfLassoBeforeLayoutChange.left,
                        -boundOfLassoBeforeLayoutChange.top, scale, tapeStrokesCopy);
                // The pen size ratio is multiplied by the lasso scale so tape widths shrink along
                // with the bitmap, matching the scaled offscreen strokes.
                TapeDrawUtil.getInstance().redrawStrokeList(mContext, canvasForLasso,
                        tapeStrokesCopy, getPenSizeScaleRatioForCurrentPen(width) * scale);
                LogUtil.d(TAG, "redraw: draw lasso rectF=" + rectOfLassoAfterLayoutChange);
            }
        }
        // In lasso-only mode the full canvas is not redrawn. A bitmap is posted only when one was
        // built, so with no selection nothing is posted. scale and rectOfLassoAfterLayoutChange
        // are reassigned above, so they are copied into final locals for the lambda.
        if (onlyDrawLasso) {
            if (lassoBitmap != null && !lassoBitmap.isRecycled()) {
                final Bitmap bitmapOfLasso = lassoBitmap;
                final RectF rectOfLassoAfterBoardSizeChanged = rectOfLassoAfterLayoutChange;
                final float lassoScale = scale;
                mMainHandler.post(() -> restoreLassoAfterRedraw(bitmapOfLasso, rectOfLassoAfterBoardSizeChanged, lassoScale));
            }
            return;
        }
        List<Stroke> allStrokes = new ArrayList<>();
        List<Stroke> curAndFormulaStrokes = getCurAndFormulaStrokes();
        boolean hasTape = false;
        for (int i = 0; i < curAndFormulaStrokes.size(); i++) {
            Stroke stroke = curAndFormulaStrokes.get(i);
            // hasTape looks at every uncleared stroke, including lasso strokes that are left out
            // of allStrokes.
            if (!stroke.isCleared() && stroke.getPen().getPenType() == 100) {
                hasTape = true;
            }
            // Strokes in the lasso id list are left out of the full redraw.
            if (!stroke.isCleared() && !strokeIdList.contains(stroke.getId())) {
                allStrokes.add(stroke);
            }
        }
        LogUtil.d(TAG, "redraw: strokes size=" + allStrokes.size());
        OffscreenDrawResult result = null;
        // With no strokes to draw, result stays null and the completion runnable receives null.
        if (!allStrokes.isEmpty()) {
            RectF rectInOldSize = getRedrawBoundOfStrokeList(allStrokes, width, true);
            // Rounding outward keeps the integer rect covering the float bound: left 10.4 and
            // right 20.6 become 10 and 21.
            Rect boundOfNoneTransformedStrokes = new Rect((int) Math.floor(rectInOldSize.left),
                    (int) Math.floor(rectInOldSize.top),
                    (int) Math.ceil(rectInOldSize.right),
                    (int) Math.ceil(rectInOldSize.bottom));
            result = drawStrokeListUseOffscreen(width, height, size, allStrokes, boundOfNoneTransformedStrokes,
                    isFromCanvasSizeChange, false, false);
        }
        // Completion is always posted to the main looper, even when nothing was drawn. It carries
        // the lasso bitmap, the drawn strokes and the tape flag.
        final boolean strokesHaveTape = hasTape;
        final Bitmap lassoBitmapToShow = lassoBitmap;
        final OffscreenDrawResult drawResult = result;
        mMainHandler.post(() -> redrawToScreen(isFromCanvasSizeChange, isFromLoad,
                width, height, strokesHaveTape, lassoBitmapToShow, allStrokes, drawResult));
    }

    /**
     * Holds the offscreen stroke bitmap and its rect, plus a separate tape bitmap and rect. The
     * private constructor limits creation to DrawModule.
     */
    static class OffscreenDrawResult {
        Bitmap bitmap;
        android.graphics.Rect rect;
        Bitmap tapeBitmap;
        android.graphics.Rect tapeRect;

        private OffscreenDrawResult() {
            // do nothing.
        }
    }

    /**
     * Undo and redo handling for one kind of step; each step class in stepProcessors gets its own
     * implementation.
     */
    private interface StepProcessor {
        void processUndo(BaseStep step);
        void processRedo(BaseStep step);
    }

    /**
     * Keyed by exact step class, so a step whose class is not listed has no processor. The
     * double-brace initializer creates an anonymous HashMap subclass that holds a reference to
     * this DrawModule.
     */
    private final Map<Class<? extends BaseStep>, StepProcessor> stepProcessors =
            new HashMap<Class<? extends BaseStep>, StepProcessor>() {{
                put(DrawStep.class, new DrawStepProcessor());
                put(ScaleStep.class, new ScaleStepProcessor());
                put(RotateStep.class, new RotateStepProcessor());
                put(MoveStep.class, new MoveStepProcessor());
                put(DeleteStep.class, new DeleteStepProcessor());
                put(PointEraseStep.class, new PointEraseStepProcessor());
                put(ChangeColorStep.class, new ChangeColorStepProcessor());
                put(BeautifyStep.class, new BeautifyStepProcessor());
            }};


    public DrawModule(View contentView) {
        mContentView = contentView;
        mContext = mContentView.getContext();
        // The child order of the FrameLayout is fixed: 0 background, 1 canvas view, 2 ink surface,
        // 3 adjust frame, and an optional 4 smart frame. A different order fails these casts.
        mBackgroundView = (BackgroundView) ((FrameLayout) mContentView).getChildAt(0);
        mCanvasView = ((FrameLayout) mContentView).getChildAt(1);
        mInkSurfaceView = (InkSurfaceView) ((FrameLayout) mContentView).getChildAt(2);
        mAdjustFrameView = (AdjustFrameView) ((FrameLayout) mContentView).getChildAt(3);
        // With four or fewer children, mSmartFrameView stays null.
        if (((FrameLayout) mContentView).getChildCount() > 4) {
            mSmartFrameView = (SmartFrameView) ((FrameLayout) mContentView).getChildAt(4);
        }

        mCurrentPen = DoodleUtil.createDefaultPen(2);
        mLastUsedColor = null; //如果有默认颜色，可以在这里指定
        mCanvasPaint = new Paint();
        mCanvasPaint.setAntiAlias(true);
        mCanvasPaint.setDither(true);
        mCanvasPaint.setFilterBitmap(true);
        mCanvasPaint.setStyle(Paint.Style.STROKE);
        mCanvasPaint.setStrokeWidth(5);
        mCanvasPaint.setColor(Color.RED);

        mPaintForOffscreenDraw = new Paint();
        mPaintForOffscreenDraw.setAntiAlias(true);
        mPaintForOffscreenDraw.setDither(true);
        mPaintForOffscreenDraw.setFilterBitmap(true);
        // SRC replaces destination pixels, alpha included, instead of blending over them.
        mPaintForOffscreenDraw.setXfermode(mSrcMode);

        // The hashCode suffix lets log lines from several instances be told apart.
        TAG += "_" + hashCode();
        //多个实例时，标记各自的身份
        mBackgroundView.setExTag(hashCode() + "");

        mBackgroundView.setCanvasInfo(mCanvasInfo);
        mCanvasInfo.setCurrentPen(mCurrentPen);
        mCanvasInfo.setReferenceValueForPenSize(mReferenceValueForPenSize);
        // mEnableLocalRenderMode has not been assigned yet at this point, so false is passed. A
        // boolean is passed by value, so later changes to the field do not reach CanvasInfo
        // through this call.
        mCanvasInfo.setLocalRenderMode(mEnableLocalRenderMode);
        mCanvasInfo.setContentViewVisibleRect(mContentViewVisibleRect);

        LogUtil.d(TAG, "init: current pen=" + mCurrentPen.getPenType());

        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (activity.getComponentName() != null) {
                String className = activity.getComponentName().getClassName();
                // The gesture callback is registered only for this activity.
                if ("com.vivo.penwrite.ui.HapticFeedbackActivity".equals(className)) {
                    //当mContext是 屏幕唤醒触控设置界面(HapticFeedbackActivity) 时，需要注册 GestureCallback
                    VivoStylusGestureManager.getInstance(mContext).registerGestureCallback(this);
                }
            }
        }

        mIsNightModeForOnConfigurationChanged = VThemeIconUtils.isNightMode(mContext);

        // 注册服务连接状态回调
        VivoStylusGestureManager.getInstance(mContext).registerServiceConnectionCallback(mServiceConnectionCallback);

        // 注册笔连接状态回调
        VivoStylusGestureManager.getInstance(mContext).registerPenConnectionCallback(mPenConnectionCallback);
    }

    public RectF getRedrawBoundOfStrokeList(List<Stroke> strokes, boolean addDefaultPadding) {
        return getRedrawBoundOfStrokeList(strokes, mCurCanvasWidth, addDefaultPadding);
    }

    public RectF getRedrawBoundOfStrokeList(List<Stroke> strokes, int canvasWidth, boolean addDefaultPadding) {
        return DoodleUtil.getBoundOfStrokeList(strokes, getPenSizeScaleRatioForCanvas(canvasWidth), addDefaultPadding);
    }

    @Override
    public void partRedraw(Point startPoint, Point endPoint, float eraserSize, boolean needRedrawBackground, boolean redrawOnlyTape) {
        Path eraserPath = DoodleUtil.getEraserPath(startPoint, endPoint, eraserSize);

        RectF rectF = new RectF();
        eraserPath.computeBounds(rectF, true);
        //精准部分绘制，获取直线笔迹之间的焦点数量，进行后续的笔迹分割

        float penSizeScaleRatio = getPenSizeScaleRatioForCanvas(mCurCanvasWidth);

        List<Stroke> attributeStrokes = DoodleUtil.getFilterStrokeList(rectF, getCurAndFormulaStrokes(), null, penSizeScaleRatio, redrawOnlyTape);

        List<Stroke> drawCompleteStrokes = new ArrayList<>();
        for (Stroke stroke : attributeStrokes) {
            // A single-point stroke has no segments to intersect, so it gets a separate distance
            // test against the eraser line.
            if (stroke.getTotalDistance() == 0f) {//单点笔迹
                if (DoodleUtil.isSinglePointStrokeNeedRedraw(stroke, startPoint, endPoint, false, penSizeScaleRatio, eraserSize)) {
                    drawCompleteStrokes.add(stroke);
                }
                continue;
            }

            List<Float> intersections = DoodleUtil.findIntersections(stroke, startPoint, endPoint, false,
                    DoodleUtil.getRealPenRadius(stroke, penSizeScaleRatio), eraserSize, true);
            // Only the split pieces from getRemoveStrokeList are redrawn; a stroke the eraser line
            // does not cross is left out.
            if (!intersections.isEmpty()) {
                drawCompleteStrokes.addAll(DoodleUtil.getSplitStroke(stroke, intersections, mStrokeIdBuilder).getRemoveStrokeList());
            }
        }

        // The visible rect is copied so the posted redraw keeps this snapshot even if
        // mContentViewVisibleRect changes before the task runs.
        redraw(mCurCanvasWidth, mCurCanvasHeight, new Rect(mContentViewVisibleRect), drawCompleteStrokes, eraserPath, false, 0,
                true, false, false, false, false, false, redrawOnlyTape);
    }

    @Override
    public void redrawBound(RectF rectF) {
        redrawBound(rectF, false, false, TapeRedrawReason.IGNORE);
    }

    @Override
    public void redrawStrokeList(List<Stroke> strokeList) {
        redrawStrokeList(strokeList, false, false);
    }

    @Override
    public void redrawBound(RectF rectF, boolean isFromFormulaResultChange, boolean redrawOnlyTape, TapeRedrawReason reason) {
        // The visible rect is copied so the redraw keeps this snapshot.
        partRedraw(mCurCanvasWidth, mCurCanvasHeight, new Rect(mContentViewVisibleRect), rectF, true, true,
                false, false, false, isFromFormulaResultChange, redrawOnlyTape);
        // The tape listener is told even when the rect was empty and nothing was redrawn.
        if (redrawOnlyTape && mDrawStatusListener != null) {
            mDrawStatusListener.onTapeShowStateChanged(reason);
        }
    }

    @Override
    public void redrawStrokeList(List<Stroke> strokeList, boolean isFromFormulaResultChange, boolean redrawOnlyTape) {
        RectF boundOfStrokeList = DoodleUtil.getBoundOfStrokeList(strokeList, getPenSizeScaleRatioForCanvas(mCurCanvasWidth), false);
        partRedraw(mCurCanvasWidth, mCurCanvasHeight, new Rect(mContentViewVisibleRect), boundOfStrokeList, true, true,
                false, false, false, isFromFormulaResultChange, redrawOnlyTape);
    }

    /**
     * The translation is applied at once, but the size change is posted to the view's queue.
     */
    private void realCorrectSurfaceViewSizeAndLocation(Rect newVisibleRect) {
        if (mInkSurfaceView.getTranslationX() != newVisibleRect.left) {
            mInkSurfaceView.setTranslationX(newVisibleRect.left);
            LogUtil.d(TAG, "realCorrectSurfaceViewSizeAndLocation: real translationX");
        }
        if (mInkSurfaceView.getTranslationY() != newVisibleRect.top) {
            mInkSurfaceView.setTranslationY(newVisibleRect.top);
            LogUtil.d(TAG, "realCorrectSurfaceViewSizeAndLocation: real translationY");
        }

        int oldWidth = mInkSurfaceView.getWidth();
        int oldHeight = mInkSurfaceView.getHeight();
        // The layout params change only when the size differs, which avoids a needless relayout.
        if (oldWidth != newVisibleRect.width() || oldHeight != newVisibleRect.height()) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mInkSurfaceView.getLayoutParams();
            layoutParams.width = newVisibleRect.width();
            layoutParams.height = newVisibleRect.height();

            mInkSurfaceView.post(() -> applySurfaceViewLayoutParams(layoutParams));

            LogUtil.d(TAG, "realCorrectSurfaceViewSizeAndLocation: correct surface view size=" + layoutParams.width + " " + layoutParams.height);
        }
    }

    /**
     * Only the last rect asks for a background redraw. The done notification is posted once, after
     * the last rect, and only in local render mode. A null or empty list does nothing.
     */
    private void partRedraw(int width, int height, Rect visibleRect, List<RectF> rectFList) {
        if (rectFList != null && !rectFList.isEmpty()) {
            for (int i = 0; i < rectFList.size(); i++) {
                partRedraw(width, height, visibleRect, rectFList.get(i), i == rectFList.size() - 1, false, false, false, true, false, false);
                if (i == rectFList.size() - 1) {
                    if (mEnableLocalRenderMode) {
                        //本地渲染所有局部重绘结束后通知
                        mMainHandler.post(this::finishPartRedrawNotify);
                    }
                }
            }
        }
    }

    @Override
    public void partRedraw(int width, int height, Rect visibleRect, RectF rectF, boolean needRedrawBackground, boolean resetBackground, boolean isFromCanvasSizeChange,
                           boolean isFromLoad, boolean isFromNotifyVisibleRectChange, boolean isFromFormulaResultChange, boolean redrawOnlyTape) {
        // A null or empty rect skips the redraw entirely.
        if (rectF == null || rectF.isEmpty()) {
            return;
        }

        Path path = new Path();
        path.addRect(rectF, Path.Direction.CCW);

        if (visibleRect == null) {
            visibleRect = new Rect(mContentViewVisibleRect);
        }

        // mLassoHelper is used without a null check, so it must be set before any redraw.
        List<Long> lassoStrokeIds = mLassoHelper.getLassoStrokeIdList();

        if (mEnableLocalRenderMode && !lassoStrokeIds.isEmpty()
                && DoodleUtil.isLassoAllStrokes(mCurStrokeList, lassoStrokeIds)) {
            LogUtil.d(TAG, "lasso all strokes");
            mMainHandler.post(this::clearBackgroundForPartRedraw);
        }

        float penSizeScaleRatio = getPenSizeScaleRatioForCanvas(width);

        List<Stroke> filterStrokes = DoodleUtil.getFilterStrokeList(rectF, getCurAndFormulaStrokes(), lassoStrokeIds, penSizeScaleRatio, redrawOnlyTape);

        LogUtil.d(TAG, "partRedraw filter size=" + filterStrokes.size());

        List<Stroke> strokesInRect = new ArrayList<>();
        for (Stroke stroke : filterStrokes) {
            // A single-point stroke has no segments to intersect, so it is tested directly against
            // the rect.
            if (stroke.getTotalDistance() == 0f) {//单点笔迹
                if (DoodleUtil.isSinglePointStrokeNeedRedraw(stroke, rectF, penSizeScaleRatio)) {
                    strokesInRect.add(stroke);
                }
                continue;
            }
            RectF strokeRectF = DoodleUtil.getBoundOfStroke(stroke, DoodleUtil.getRedrawPenRadius(stroke, penSizeScaleRatio));
            // A stroke wholly inside the rect is redrawn as it is. Otherwise it is split at its
            // crossings with the rect, and only the pieces from getRemoveStrokeList are redrawn. A
            // stroke with no crossings is dropped.
            if (MathUtil.isRectInsideAnother(strokeRectF, rectF)) {
                strokesInRect.add(stroke);
            } else {
                List<Float> intersections = DoodleUtil.findIntersections(stroke, rectF, DoodleUtil.getRealPenRadius(stroke, penSizeScaleRatio));

                if (!intersections.isEmpty()) {//说明有交点
                    strokesInRect.addAll(DoodleUtil.getSplitStroke(stroke, intersections, mStrokeIdBuilder).getRemoveStrokeList());
                }
            }
        }

        redraw(width, height, visibleRect, strokesInRect, path, false, 0, needRedrawBackground, resetBackground, isFromCanvasSizeChange, isFromLoad, isFromNotifyVisibleRectChange, isFromFormulaResultChange, redrawOnlyTape);
    }

    private void redraw(int width, int height, Rect visibleRect, List<Stroke> strokes, Path path,
                        boolean needCheckHeight, int originHeight, boolean needRedrawBackground, boolean resetBackground, boolean isFromCanvasSizeChange,
                        boolean isFromLoad, boolean isFromNotifyVisibleRectChange, boolean isFromFormulaResultChange, boolean redrawOnlyTape) {

        LogUtil.d(TAG, "redraw: strokes size=" + strokes.size() + ", needCheckHeight=" + needCheckHeight + ", originHeight=" + originHeight
                + ", isFromCanvasSizeChange=" + isFromCanvasSizeChange + ", isFromLoad=" + isFromLoad + ", isFromNotifyVisibleRectChange=" + isFromNotifyVisibleRectChange +
                ",isFromFormulaResultChange=" + isFromFormulaResultChange + ", redrawOnlyTape=" + redrawOnlyTape);

        List<Long> lassoStrokeIds = mLassoHelper.getLassoStrokeIdList();

        Bitmap lassoBitmap = null;

        // A lasso bitmap is built only when a selection exists. For canvas size, formula result
        // and visible rect redraws, lassoBitmap stays null.
        if (!lassoStrokeIds.isEmpty() && !isFromCanvasSizeChange && !isFromFormulaResultChange && !isFromNotifyVisibleRectChange) {
            List<Stroke> lassoStrokes = DoodleUtil.findStrokeListById(mCurStrokeList, lassoStrokeIds);
            RectF rectF = getRedrawBoundOfStrokeList(lassoStrokes, width, true);
            // A zero-size bound is skipped because Bitmap.createBitmap rejects a zero width or
            // height.
            if (rectF.width() > 0 && rectF.height() > 0) {

                float factor = 1.0f;
                // The longest side of the lasso bitmap is capped at 1000 px and the other side is
                // scaled by the same factor. For example, a 2500 x 1000 bound gives factor 0.4 and
                // a 1000 x 400 bitmap; the int casts drop any fraction.
                if (Math.max(rectF.width(), rectF.height()) > 1000) {
                    factor = 1000f / Math.max(rectF.width(), rectF.height());
                    lassoBitmap = Bitmap.createBitmap((int) (rectF.width() * factor), (int) (rectF.height() * factor), Bitmap.Config.ARGB_8888);
                } else {
                    lassoBitmap = Bitmap.createBitmap((int) rectF.width(), (int) rectF.height(), Bitmap.Config.ARGB_8888);
                }

                LogUtil.d(TAG, "redraw: lasso bitmap size=" + lassoBitmap.getWidth() + " " + lassoBitmap.getHeight() + ", lasso scale ratio=" + factor);

                Canvas lassoOffscreenCanvas = new Canvas(lassoBitmap);
                VReflectionUtils.setCanvasNightMode(lassoOffscreenCanvas, 0);
                // The lasso helper receives the bound's origin and the scale so it can map the
                // lasso bitmap back onto canvas coordinates.
                mLassoHelper.setLassoMoveX(rectF.left);
                mLassoHelper.setLassoMoveY(rectF.top);
                mLassoHelper.setLassoScaleParams(factor, rectF);
                LogUtil.d(TAG, "redraw: lassoMoveX=" + rectF.left + ", lassoMoveY=" + rectF.top);
                List<Stroke> lassoVivoStrokes = new ArrayList<>();
                List<Stroke> lassoThirdPartyStrokes = new ArrayList<>();
                for (Stroke lassoStroke : lassoStrokes) {
                    if (lassoStroke != null && !lassoStroke.isCleared() && lassoStroke.getPen() != null) {
                        // Type 100 strokes are offset and scaled in place by
                        // scaleAndOffsetStrokeIfNeed. They therefore go through copies that keep
                        // the original id, and the strokes in mCurStrokeList are not moved.
                        if (lassoStroke.getPen().getPenType() == 100) {
                            Stroke copy = new Stroke(lassoStroke);
                            copy.setId(lassoStroke.getId());
                            lassoThirdPartyStrokes.add(copy);
                        } else {
                            lassoVivoStrokes.add(lassoStroke);
                        }
                    }
                }
                // Shifting by -left/-top puts the top-left of the lasso bound at the bitmap
                // origin, and factor shrinks it to fit the capped bitmap.
                drawLassoStrokeUseOffscreenDraw(lassoVivoStrokes, width, factor, -rectF.left, -rectF.top, lassoOffscreenCanvas);

                DoodleUtil.scaleAndOffsetStrokeIfNeed(-rectF.left, -rectF.top, factor, lassoThirdPartyStrokes);
                // The pen size ratio is multiplied by factor so that tape stroke widths shrink
                // together with the lasso bitmap.
                TapeDrawUtil.getInstance().redrawStrokeList(mContext, lassoOffscreenCanvas, lassoThirdPartyStrokes, getPenSizeScaleRatioForCanvas(width) * factor);
                LogUtil.d(TAG, "redraw: draw lasso rectF=" + rectF);
            }
        }

        RectF rectF = new RectF();
        path.computeBounds(rectF, false);

        List<Stroke> curAndFormulaStrokes = getCurAndFormulaStrokes();
        boolean hasThirdPartnerPenStroke = false;
        // All current and formula strokes are scanned, not just the redraw set, stopping at the
        // first uncleared type 100 stroke.
        for (int i = 0; i < curAndFormulaStrokes.size(); i++) {
            Stroke stroke = curAndFormulaStrokes.get(i);
            if (!stroke.isCleared() && stroke.getPen().getPenType() == 100) {
                hasThirdPartnerPenStroke = true;
                break;
            }
        }

        List<Stroke> offscreenStrokes = new ArrayList<>();
        List<Stroke> vivoStrokes = new ArrayList<>();
        List<Stroke> tapeStrokes = new ArrayList<>();
        // Cleared and lasso-selected strokes are skipped. Type 100 strokes go to tapeStrokes and
        // the rest to vivoStrokes, while both go to offscreenStrokes.
        for (int i = 0; i < strokes.size(); i++) {
            Stroke stroke = strokes.get(i);
            if (stroke.isCleared()) {
                continue;
            }

            if (lassoStrokeIds.contains(stroke.getId())) {//套索框选中的笔迹，直接跳过
                continue;
            }

            if (stroke.getPen().getPenType() == 100) {
                tapeStrokes.add(stroke);
            } else {
                vivoStrokes.add(stroke);
            }
            offscreenStrokes.add(stroke);
        }

        boolean isLassoEmpty = lassoStrokeIds.isEmpty();

        if (mEnableLocalRenderMode) {
            // In local render mode, the background is repainted only when a lasso bitmap was made
            // or a reset was requested.
            if (lassoBitmap != null || resetBackground) {
                List<RectF> rectFList = new ArrayList<>();
                rectFList.add(rectF);

                // This collects every uncleared, unselected stroke of any pen type, plus the
                // uncleared equation result strokes.
                List<Stroke> allVivoStorkes = new ArrayList<>();
                for (int i = 0; i < mCurStrokeList.size(); i++) {
                    Stroke stroke = mCurStrokeList.get(i);
                    if (stroke.isCleared()) {
                        continue;
                    }
                    if (lassoStrokeIds.contains(stroke.getId())) {
                        continue;
                    }

                    allVivoStorkes.add(stroke);
                }

                if (mSmartAssistant != null) {
                    List<Stroke> equationResultStrokeList = mSmartAssistant.getAllEquationResultStrokeList();
                    for (int j = 0; j < equationResultStrokeList.size(); j++) {
                        Stroke stroke = equationResultStrokeList.get(j);
                        if (!stroke.isCleared()) {
                            allVivoStorkes.add(stroke);
                        }
                    }
                }

                // Once the selection is gone, the rect left by the previous lasso is merged in so
                // that its area is repainted. It is then cleared, so it is used only once.
                if (lassoStrokeIds.isEmpty()) {
                    if (mTempLassoRectF != null) {
                        LogUtil.d(TAG, "redraw: tempRect=" + rectF + ", cur lasso rect=" + mTempLassoRectF);
                        rectFList.clear();
                        rectFList.add(MathUtil.union(rectF, mTempLassoRectF));
                        mTempLassoRectF = null;
                    }
                    mMainHandler.post(this::releaseAdjustFrameForRedraw);
                }

                // On a canvas size change the background is not repainted here.
                if (!isFromCanvasSizeChange) {
                    partRedrawBackground(rectFList, allVivoStorkes, true, false);
                }
            }
        }

        LogUtil.d(TAG, "redraw: strokes except lasso size=" + offscreenStrokes.size());

        // The rect is rounded outward so that partly covered pixels are included. For example,
        // 10.4..20.6 becomes 10..21.
        Rect rect = new Rect((int) Math.floor(rectF.left), (int) Math.floor(rectF.top), (int) Math.ceil(rectF.right), (int) Math.ceil(rectF.bottom));
        OffscreenDrawResult offscreenDrawResult = null;

        // With nothing to draw, the offscreen pass is skipped and RedrawTask receives null.
        if (!offscreenStrokes.isEmpty()) {
            offscreenDrawResult = drawStrokeListUseOffscreen(width, height, visibleRect, offscreenStrokes, rect, isFromCanvasSizeChange, isFromNotifyVisibleRectChange, redrawOnlyTape);
        }

        // Results are always handed to the main thread, even when no stroke was drawn.
        final OffscreenDrawResult drawResult = offscreenDrawResult;
        final boolean hasThirdPartnerStroke = hasThirdPartnerPenStroke;
        final Bitmap lassoBitmapToShow = lassoBitmap;
        mMainHandler.post(() -> redrawPart(isFromCanvasSizeChange, isFromLoad,
                isFromNotifyVisibleRectChange, drawResult, visibleRect,
                width, height, hasThirdPartnerStroke, isFromFormulaResultChange,
                lassoBitmapToShow, offscreenStrokes, rectF, needCheckHeight, path, originHeight, redrawOnlyTape,
                vivoStrokes, isLassoEmpty, tapeStrokes, needRedrawBackground));

    }

    private void cancelOnMainThread() {

        LogUtil.d(TAG, "cancelOnMainThread");
        // Popups are dismissed only while no real pen type is recorded (-1).
        if (mRealPenType == -1) {
            mLassoHelper.releaseLassoMenuPopupWindow();
            mChangeColorHelper.dismissPopupWindow();
            mBeautifyHelper.dismissPopupWindow();
        }
        // Clear the last touch point
        mRealPoint = null;
        mRealBezierPoint = null;


        // Clear Offscreen Canvas
        if (mCanvasForTouch != null) {
            mCanvasForTouch.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        // Recycling the cache bitmap of shape
        mShapeHelper.recycleShapeBitmap();
        mShapeHelper.clearShapeData();

        // Clear prediction layer data
        if (mCanvasForPredict != null) {
            mCanvasForPredict.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        if (mEnableFrontBuffer) {
            // Discard front buffer drawn frame and swap back front buffer again.
            mInkSurfaceView.cancelMultiBufferedLayer();
        }
        mHasDrawnRealPoint = false;

        // invalidate here, make sure the last frame can be erased
        invalidate();

        releaseFrameRateHandle();

    }

    private boolean checkIsDirectInsertFormula(BaseStep step) {
        if (step instanceof DrawFormulaResultStep) {
            DrawFormulaResultStep formulaResultStep = (DrawFormulaResultStep) step;
            // Only formula result steps can be direct inserts; every other step returns false.
            return formulaResultStep.isDirectoryInsert();
        } else {
            return false;
        }
    }

    private void checkVisibleRectChangedInternal() {
        LogUtil.d(TAG, "checkVisibleRectChangedInternal");
        notifyVisibleRectChanged();
    }

    private void clearAllData() {
        mLassoHelper.resetLasso();
        mLassoHelper.clearCopiedLassoData();
        mEraserHelper.clearEraserData();
        mShapeHelper.clearShapeData();
        if (mSmartAssistant != null) {
            mSmartAssistant.clear();
        }
        clearUndoStepList();
        clearRedoStepList();
        mCurStrokeList.clear();
        postClearCanvas();
        mTouchPointList.clear();
        // The isRecycled check avoids recycling twice, and the field is nulled so the bitmap is
        // not reused.
        if (mBitmapForTransition != null && !mBitmapForTransition.isRecycled()) {
            mBitmapForTransition.recycle();
        }
        mBitmapForTransition = null;
    }

    private void clearContentAndLassoInternal() {
        // Release the popup window first
        mLassoHelper.releaseLassoMenuPopupWindow();
        mLassoHelper.releaseAdjustFrameView();
        mBeautifyHelper.dismissPopupWindow();

        // Clear Content Data
        if (mCanvasForDraw != null) {
            mCanvasForDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        if (mEnableLocalRenderMode) {
            mBackgroundView.clearBackground(true);
        }

        // Clear Lasso Related Data
        mLassoHelper.recycleLassoBitmap();

        // Clear Tape Data
        mTapeHelper.recycleTapeBitmap();

        // Clear bitmap
        recycleBitmapForTransitionData();

        mRealBezierPoint = null;
        mRealPoint = null;
        mPredictPoint = null;

        invalidate();

    }

    private void clearRedoStepList() {
        boolean isRedoStepListEmpty;
        // The empty check and the clear share one lock, so the listener is told about exactly the
        // steps removed. Listeners are called outside the lock.
        synchronized (mLockForRedoStack) {
            isRedoStepListEmpty = mRedoStepList.isEmpty();
            mRedoStepList.clear();
        }

        // Notify the listener that the redo stack was cleared
        if (!isRedoStepListEmpty && mUndoRedoStackChangedListener != null) {
            mUndoRedoStackChangedListener.onRedoStackCleared();
        }

        if (mDrawStatusListener != null) {
            mDrawStatusListener.onStepChanged(StepType.CLEAR_REDO);
        }
    }


    private void correctSurfaceViewSizeAndLocation(boolean realCorrect) {
        LogUtil.d(TAG, "correctSurfaceViewSizeAndLocation: " + realCorrect);
        // 修正后记录当前的内容区域大小
        if (realCorrect) {
            // 更新 ContentView 显示区域
            mContentViewVisibleRect.set(getCurrentVisibleRect());
            realCorrectSurfaceViewSizeAndLocation();
        } else {
            checkVisibleRectChangedInternal();
        }
    }

    private void dispatchPenTouchDownEvent(int toolType, MotionEvent event) {
        // 6 and 7 go to the eraser, 8 to the lasso
        switch (toolType) {
            case 6:
            case 7:
                mEraserHelper.realEraser(event);
                break;
            case 8:
                mLassoHelper.onLassoDown(event);
                break;
            // All other tool types take the normal drawing path.
            default:
                onDown(event);
                break;
        }
    }

    /**
     * Queues a rebuild of the canvas at the given size for the current visible rect (message 256).
     */
    private void updateCanvasSize(int width, int height) {
        if (mDrawHandler == null || width <= 0 || height <= 0) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = MSG_SET_CANVAS_SIZE;
        msg.arg1 = width;
        msg.arg2 = height;
        msg.obj = new Rect(getCurrentVisibleRect());
        mDrawHandler.sendMessage(msg);
        mCountOfSetCanvasSize++;
    }

    // Draws the offscreen result bitmaps onto the background view, then notifies the draw handler
    private void drawBackgroundIfNeed(OffscreenDrawResult result, Rect visibleRect) {
        // Result rects are offset by the visible rect to get content coordinates, and the size
        // comes from the bitmap. For example, visible left 100, rect left 20 and bitmap width 50
        // give left 120 and right 170.
        if (result != null && result.rect != null && !result.rect.isEmpty()) {
            mBackgroundView.updateVisibleRect(visibleRect);
            RectF drawingRectInContent = new RectF();
            drawingRectInContent.left = visibleRect.left + result.rect.left;
            drawingRectInContent.top = visibleRect.top + result.rect.top;
            drawingRectInContent.right = drawingRectInContent.left + result.bitmap.getWidth();
            drawingRectInContent.bottom = drawingRectInContent.top + result.bitmap.getHeight();
            mBackgroundView.drawBitmapToBackground(result.bitmap, null, drawingRectInContent, false, true);
        }
        if (result != null && result.tapeRect != null && !result.tapeRect.isEmpty()) {
            mBackgroundView.updateVisibleRect(visibleRect);
            RectF drawingRectInContent = new RectF();
            drawingRectInContent.left = visibleRect.left + result.tapeRect.left;
            drawingRectInContent.top = visibleRect.top + result.tapeRect.top;
            drawingRectInContent.right = drawingRectInContent.left + result.tapeBitmap.getWidth();
            drawingRectInContent.bottom = drawingRectInContent.top + result.tapeBitmap.getHeight();
            // The tape bitmap is drawn with the fourth flag true, unlike the stroke bitmap above.
            mBackgroundView.drawBitmapToBackground(result.tapeBitmap, null, drawingRectInContent, true, true);
        }

        // Draw finished, send message
        Message drawFinishedMsg = Message.obtain();
        // The finished message is sent even when result is null or nothing was drawn.
        drawFinishedMsg.what = MSG_PART_REDRAW_BACKGROUND_INVISIBLE_AREAS;
        if (mDrawHandler != null) {
            mDrawHandler.sendMessage(drawFinishedMsg);
        }
    }

    private void drawForMove(List<Point> points, Stroke stroke, Point bezierPoint, Point realPoint) {
        // Fewer than two points cannot form a segment.
        if (points.size() < 2) {
            return;
        }
        // With exactly two points, the first point's pressure is derived from the second. For
        // example, a second pressure of 0.5 gives 0.35 before the pen-type filter.
        if (points.size() == 2) {
            float pressure = PressureUtil.filterPressureWithFactor(points.get(1).getPressure() * 0.7f,
                    stroke.getPen().getPenType());
            points.get(0).setPressure(pressure);
        }
        // Generate point data of virtual point
        List<Point> virtualPoints = DoodleUtil.generateVirtualPoints(points);

        List<Point> curStrokePoint = stroke.getPoints(false);
        // On the first segment, the first virtual point becomes the stroke's ACTION_DOWN and takes
        // the first touch point's angle. Later segments skip the first virtual point unless it is
        // the only one.
        if (points.size() == 2) {
            Point point = virtualPoints.get(0);
            point.setAction(MotionEvent.ACTION_DOWN);
            point.setDegree(points.get(0).getDegree());
            curStrokePoint.addAll(virtualPoints);
        } else if (virtualPoints.size() == 1) {
            curStrokePoint.addAll(virtualPoints);
        } else {
            curStrokePoint.addAll(virtualPoints.subList(1, virtualPoints.size()));
        }
        ArrayList<Point> virtualPointClone = new ArrayList<>();
        // Below three points, start-segment pressure is rewritten across the whole stroke. The
        // whole stroke list is then sent instead of only the new virtual points, so the rewritten
        // start gets redrawn.
        if (points.size() < 3) {
            PressureUtil.processStartSegmentOfStroke(curStrokePoint, stroke.getPen().getPenType());
            virtualPoints = curStrokePoint;
        }

        // Copies are posted, so later edits to the stroke's list (start-segment rewrite, dedupe,
        // filtering) do not change what the main thread draws.
        for (int i = 0; i < virtualPoints.size(); i++) {
            virtualPointClone.add(new Point(virtualPoints.get(i)));
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("points", virtualPointClone);
        bundle.putParcelable("bezier_point", bezierPoint);
        bundle.putParcelable("real_point", realPoint);
        // The flag reads the field mTouchPointList rather than the points parameter, so it
        // reflects the shared touch cache when exactly two touch points are cached.
        bundle.putBoolean("last_is_down", mTouchPointList.size() == 2);
        bundle.putFloat("rotation", stroke.getRotation());
        bundle.putInt("touch_point_size", points.size());

        Message message = Message.obtain();
        message.what = MSG_DRAW_FOR_MOVE;
        message.setData(bundle);
        mMainHandler.sendMessage(message);

    }


    private void drawForMoveOnMainThread(List<Point> touchPoints, Point bezierPoint,
                                         Point realPoint, boolean lastIsDown, float redrawPenRadius,
                                         int touchPointSize) {
        // Without a touch bitmap there is nothing to draw into.
        if (mBitmapForTouch == null) {
            return;
        }

        // The front-buffered surface render is prepared lazily, once, on the first move drawn.
        if (mEnableFrontBuffer && !mHasPreparedSurfaceViewRender) {
            prepareSurfaceViewRender();
            mHasPreparedSurfaceViewRender = true;
        }

        // Clear Offscreen Canvas
        if (mCanvasForTouch != null && lastIsDown) {
            mCanvasForTouch.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        // A touchPointSize below 3 means the whole stroke was resent, so the offscreen is cleared
        // first to avoid drawing the start segment twice.
        if (touchPointSize < 3) {
            mOffscreenForMainThread.clearScreen();
        }
        // Copies are kept so the stored points do not share state with the posted ones.
        mRealBezierPoint = new Point(bezierPoint);
        mRealPoint = new Point(realPoint);

        if (mEnableFrontBuffer) {
            List<Point> predictPoints = null;
            if (mPredictPoint != null) {
                predictPoints = DoodleUtil.generateVirtualPredictPoints(mRealBezierPoint, mRealPoint, mPredictPoint);
            }
            renderFrontBufferedLayer(touchPoints, predictPoints, redrawPenRadius);
        } else {
            drawOneLineUseOffscreenDraw(touchPoints, redrawPenRadius);

            invalidate();
        }

        mHasDrawnRealPoint = true;


    }

    /**
     * @param points stroke中原始点，不包含虚拟点
     */
    private void drawForUp(List<Point> points, Stroke stroke) {
        ArrayList<Point> totalPointClone;
        List<Point> virtualPoints;
        List<Point> stokePoint = stroke.getPoints(false);
        // Two raw points are stored and drawn as they are, with no virtual points generated.
        if (points.size() == 2) {
            stokePoint.addAll(points);
            virtualPoints = points;
        } else {
            // Generate point data of virtual point
            virtualPoints = DoodleUtil.generateVirtualPoints(points);
            Point lastVirPoint = virtualPoints.get(virtualPoints.size() - 1);
            Point lastPoint = points.get(points.size() - 1);
            // The stroke always ends at the last raw point. If the last virtual point already sits
            // there, it is marked ACTION_UP; otherwise the raw point is appended.
            if (lastVirPoint.getX() == lastPoint.getX() && lastVirPoint.getY() == lastPoint.getY()) {
                lastVirPoint.setAction(MotionEvent.ACTION_UP);
            } else {
                virtualPoints.add(points.get(points.size() - 1));
            }
            stokePoint.addAll(virtualPoints);
            // A single virtual point cannot form a segment, so it is paired with the stroke point
            // before it. This needs at least one earlier point in the stroke.
            if (virtualPoints.size() == 1) {
                List<Point> tempList = new ArrayList<>();
                tempList.add(stokePoint.get(stokePoint.size() - 2));
                tempList.add(virtualPoints.get(0));
                virtualPoints = tempList;
            }
        }
        // Drop repeated move points at the same position and repeated up points
        boolean isPrevMove = false;
        boolean isPrevUp = false;
        float lastX = -1;
        float lastY = -1;
        Iterator<Point> iterator = stroke.getPoints(false).iterator();
        while (iterator.hasNext()) {
            Point curPoint = iterator.next();
            // The flags and last position are updated even from removed points. A run of
            // same-position moves therefore keeps only its first point, and a run of up points
            // keeps only the first up.
            if (isPrevMove && curPoint.getAction() == MotionEvent.ACTION_MOVE && curPoint.getX() == lastX && curPoint.getY() == lastY) {
                iterator.remove();
            }
            if (isPrevUp && curPoint.getAction() == MotionEvent.ACTION_UP) {
                iterator.remove();
            }
            lastX = curPoint.getX();
            lastY = curPoint.getY();
            isPrevMove = curPoint.getAction() == MotionEvent.ACTION_MOVE;
            isPrevUp = curPoint.getAction() == MotionEvent.ACTION_UP;
        }

        boolean shouldDrawInSubThread = true;
        ShapeData shapeData = mShapeHelper.getShapeData();
        // A recognized shape replaces the freehand points with the shape's origin points and skips
        // the sub-thread redraw.
        if (shapeData != null) {
            stroke.getPoints(false).clear();
            stroke.setPoints(shapeData.getOriginPoints());
            shouldDrawInSubThread = false;
        }

        ArrayList<Point> virtualPointClone = new ArrayList<>();
        for (int i = 0; i < virtualPoints.size(); i++) {
            Point point = virtualPoints.get(i);
            virtualPointClone.add(new Point(point));
        }
        // End-segment pressure is shaped only for freehand strokes, not shape strokes.
        if (shapeData == null) {
            PressureUtil.processEndSegmentOfStroke(stroke.getPoints(true), stroke.getPen().getPenType());
        }

        // Compute the bounds of the stroke
        float lastRedrawPenRadius = getPenSizeScaleRatioForCurrentPen(mCurCanvasWidth);
        final RectF strokeBound = DoodleUtil.getBoundOfStroke(stroke, DoodleUtil.getRedrawPenRadius(stroke, lastRedrawPenRadius));
        strokeBound.set(MathUtil.getOptimumRect(strokeBound));

        // A two-point stroke gets one shared pressure, the larger of the two with a floor of 0.1.
        // For example, 0.04 and 0.06 become 0.1, and 0.3 and 0.2 become 0.3. Only these two points
        // are then posted.
        if (stroke.getPoints(true).size() == 2) {
            Point start = stroke.getPoints(true).get(0);
            Point end = stroke.getPoints(true).get(1);
            float pressure = Math.max(start.getPressure(), end.getPressure());
            if (pressure < 0.1f) {
                pressure = 0.1f;
            }
            start.setPressure(pressure);
            end.setPressure(pressure);
            virtualPointClone.clear();
            virtualPointClone.add(new Point(start));
            virtualPointClone.add(new Point(end));
        }

        totalPointClone = new ArrayList<>();
        for (Point point : stroke.getPoints(true)) {
            Point totalPoint = new Point(point);
            totalPointClone.add(totalPoint);
        }

        // mStrokesRectF is read and written from more than one thread, so the union is done under
        // its lock.
        synchronized (mLockForStrokesRect) {
            final RectF union = MathUtil.union(mStrokesRectF, strokeBound);
            mStrokesRectF.set(union);
        }

        final Message message = Message.obtain();
        message.what = MSG_DRAW_FOR_UP;
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("points", virtualPointClone);
        bundle.putBoolean("last_is_down", points.size() == 2);
        bundle.putFloat("rotation", stroke.getRotation());
        bundle.putParcelable("stroke_bound", strokeBound);
        bundle.putParcelableArrayList("total_points", totalPointClone);
        message.setData(bundle);
        mMainHandler.sendMessage(message);

        // Filtering runs after the message is posted; the message holds copies, so the drawn
        // points are unaffected. For example, pen size 4 at ratio 1.5 gives a minimum distance of
        // 6.
        float penSizeScaleRatio = getPenSizeScaleRatioForCurrentPen(mCurCanvasWidth);
        float minPointDistance = mCurrentPen.getPenSize() * penSizeScaleRatio;
        DoodleUtil.filterPointListIfNeed(
                stroke.getPoints(false),
                penSizeScaleRatio,
                minPointDistance,
                mCurrentPen.getPenType()
        );

        if (shouldDrawInSubThread) {
            drawInVisibleArea(stroke);
        }

    }

    private void drawForUpOnMainThread(List<Point> points,
                                       boolean isFromTouchUpEvent,
                                       float actualRotation,
                                       RectF bitmapRect,
                                       List<Point> virtualPoints) {

        if (mBitmapForTouch == null) {
            return;
        }

        // The touch layer is cleared up front only for a real touch-up.
        if (mCanvasForTouch != null && isFromTouchUpEvent) {
            mCanvasForTouch.drawColor(0, PorterDuff.Mode.CLEAR);
        }


        float left = bitmapRect.left;
        float top = bitmapRect.top;
        float height = bitmapRect.height();
        float width = bitmapRect.width();

        // The temporary offscreen is sized to bitmapRect, and points are shifted by -left and -top
        // so its origin is the rect corner.
        OffscreenDraw tmpCurOffscreen = new OffscreenDraw((int) width, (int) height);

        tmpCurOffscreen.setPenType(mOffscreenForMainThread.getPenType());
        tmpCurOffscreen.setPenAlpha(mOffscreenForMainThread.getPenAlpha());
        tmpCurOffscreen.setPenColor(mOffscreenForMainThread.getPenColor());
        tmpCurOffscreen.setPenWidth(mOffscreenForMainThread.getPenWidth());
        tmpCurOffscreen.setScale(mOffscreenForMainThread.getScale());
        tmpCurOffscreen.setTextureBitmap(mOffscreenForMainThread.getTextureBitmap());

        // Unless pen size is locked, the scale copied above is replaced by one derived from the
        // current canvas width.
        if (!mLockPenSizeWhenScale) {
            tmpCurOffscreen.setScale(getPenSizeScaleRatioForCanvas(mCurCanvasWidth));
        }

        tmpCurOffscreen.drawLines(ConvertUtil.convertToTouchPoint(virtualPoints, -left, -top),
                true, 0, 0,
                actualRotation, false);

        Rect tmpRect = tmpCurOffscreen.getLocalPosition();
        Bitmap tmpBitmap = null;

        if (tmpRect != null && !tmpRect.isEmpty()) {
            // If the touch bitmap was recreated at down, the visible rect and bitmap are refreshed
            // before drawing into it.
            if (mBitmapForTouchIsRecreatedWhenDown) {
                LogUtil.d(TAG, "drawForUpOnMainThread: bitmap is recreated, so check visible rect again");

                correctSurfaceViewSizeAndLocation(false);
                recreateBitmapForTouchIfNeed();
            }
            Bitmap resultBitmap = tmpCurOffscreen.getResultBitmap();
            // The result is placed in touch-bitmap coordinates, which start at the visible rect's
            // corner.
            mCanvasForTouch.drawBitmap(resultBitmap,
                    (left - mContentViewVisibleRect.left),
                    (top - mContentViewVisibleRect.top),
                    mPaintForOffscreenDraw);

            // keep a copy for the background, the offscreen result itself is recycled
            tmpBitmap = Bitmap.createBitmap(resultBitmap);
            // Only the copy survives, for the background draw below, and it is recycled
            // afterwards.
            resultBitmap.recycle();
        }

        tmpCurOffscreen.release();

        if (mEnableFrontBuffer) {
            if (!mHasPreparedSurfaceViewRender) {
                prepareSurfaceViewRender();
                mHasPreparedSurfaceViewRender = true;
            }

            renderFrontBufferedLayer(points, null, actualRotation);
        }

        mHasDrawnRealPoint = false;

        // A recognised shape is committed instead of the freehand ink; otherwise the touch bitmap
        // is composited.
        if (mShapeHelper.getShapeData() != null) {
            Bitmap shapeBitmap = mShapeHelper.getShapeBitmap();
            // 获取shape形状合成的bitmap
            if (shapeBitmap != null && !shapeBitmap.isRecycled() && mCanvasForDraw != null) {
                // 绘制shape到目标bitmap(绑定的canvas)上
                if (mEnableLocalRenderMode) {
                    // In local render mode the draw canvas uses visible-rect coordinates, while
                    // the background receives the shape at canvas coordinates.
                    mShapeHelper.drawShapeBitmapIfNeed(mCanvasForDraw, false,
                            -mContentViewVisibleRect.left, -mContentViewVisibleRect.top);
                    float shapeLeft = mShapeHelper.getShapeBitmapLeft();
                    float shapeTop = mShapeHelper.getShapeBitmapTop();

                    RectF shapeBitmapRect = new RectF(
                            shapeLeft,
                            shapeTop,
                            shapeLeft +  shapeBitmap.getWidth(),
                            shapeTop + shapeBitmap.getHeight());
                    mBackgroundView.drawBitmapToBackground(shapeBitmap, null, shapeBitmapRect, false, true);
                } else {
                    mShapeHelper.drawShapeBitmapIfNeed(mCanvasForDraw, false, 0, 0);
                }
            }
        } else {
            // 未识别出shape，将笔迹bitmap合成到目标bitmap上
            if (mCanvasForDraw != null && mBitmapForTouch != null && !mBitmapForTouch.isRecycled()) {

                if (mEnableLocalRenderMode) {
                    mCanvasForDraw.drawBitmap(mBitmapForTouch, 0, 0, mCanvasPaint);
                    if (tmpBitmap != null) {
                        mBackgroundView.drawBitmapToBackground(tmpBitmap, null, bitmapRect, false, true);
                    }
                } else {
                    // Outside local render mode the touch bitmap covers only the visible rect, so
                    // it is placed at that rect's offset.
                    mCanvasForDraw.drawBitmap(mBitmapForTouch,
                            mContentViewVisibleRect.left,
                            mContentViewVisibleRect.top, mCanvasPaint);
                }
            }
        }

        if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
            tmpBitmap.recycle();
        }

        // The touch layer is cleared once its content has been committed.
        mCanvasForTouch.drawColor(0, PorterDuff.Mode.CLEAR);

        mShapeHelper.recycleShapeBitmap();
        mShapeHelper.clearShapeData();
        // Clearing these points makes drawPredictIfNeed return early until a new stroke supplies
        // them.
        mRealBezierPoint = null;
        mRealPoint = null;

        if (mEnableLocalRenderMode) {
            mBackgroundView.updateVisibleRect(mContentViewVisibleRect);
        }

        if (mEnableFrontBuffer) {
            mCanvasView.invalidate();

            OneShotPreDrawListener.add(mCanvasView, () -> {
                if (mEnableFrontBuffer) {
                    releaseFrameRateHandle();
                }
            });

            mLastOnScreenTimeStamp = System.currentTimeMillis();
        } else {
            invalidate();
        }

        releaseFrameRateHandle();
    }

    private void drawLassoStrokeUseOffscreenDraw(List<Stroke> allSelectedList, int curCanvasWidth,
                                                 float paintOffset, float strokeXOffset, float strokeYOffset, Canvas canvas) {
        OffscreenDraw tempOffScreenDraw = new OffscreenDraw(canvas.getWidth(), canvas.getHeight());

        for (int i = 0; i < allSelectedList.size(); i++) {
            Stroke stroke = allSelectedList.get(i);
            if (stroke.isCleared()) {
                continue;
            }
            // A ratio of -1 means the stroke stored none, so the ratio derived from the canvas
            // width is used.
            float ratio = stroke.getPenSizeRatio() != -1 ? stroke.getPenSizeRatio() : getPenSizeScaleRatioForCanvas(curCanvasWidth);
            TextureUtil.setOffscreenDrawPaint(mContext, tempOffScreenDraw, stroke.getPen(), ratio * paintOffset);

            // Strokes before index i are passed to decide the source mode for this stroke.
            List<Stroke> notEraseStrokes = allSelectedList.subList(0, i);
            // Pen types 5 and 4 also apply the stroke's own scale factor.
            if (stroke.getPen().getPenType() == 5 || stroke.getPen().getPenType() == 4) {
                tempOffScreenDraw.setScale(ratio * paintOffset * stroke.getScaleFactor());
                tempOffScreenDraw.drawLines(ConvertUtil.convertToTouchPoint(stroke, strokeXOffset, strokeYOffset, paintOffset),
                        false, 0, 0, stroke.getRotation(), false, DoodleUtil.isSrcMode(stroke, notEraseStrokes));
            } else {
                tempOffScreenDraw.setScale(ratio * paintOffset);
                tempOffScreenDraw.drawLines(ConvertUtil.convertToTouchPoint(stroke, strokeXOffset, strokeYOffset, paintOffset),
                        false, 0, 0, stroke.getRotation(), false, DoodleUtil.isSrcMode(stroke, notEraseStrokes));
            }
        }

        // Everything is drawn into one full-size bitmap, composited at the origin, then recycled.
        Bitmap newBitmap = tempOffScreenDraw.getFullBitmap();
        if (newBitmap != null && !newBitmap.isRecycled()) {
            canvas.drawBitmap(newBitmap, 0, 0, mCanvasPaint);
            newBitmap.recycle();
        }

        tempOffScreenDraw.release();
    }

    private void drawOneLineUseOffscreenDraw(List<Point> points, float scale) {

        if (mOffscreenForMainThread == null || mCanvasForTouch == null) {
            return;
        }

        // A line needs at least two points.
        if (points.size() < 2) {
            LogUtil.d(TAG, "drawOneLineUseOffscreenDraw: less than 2 points, so return");
            return;
        }

        if (mEnableLocalRenderMode) {
            mOffscreenForMainThread.drawLines(ConvertUtil.convertToTouchPoint(points,
                    -mContentViewVisibleRect.left, -mContentViewVisibleRect.top),
                    true, 0, 0, scale, false);
        } else {
            mOffscreenForMainThread.drawLines(ConvertUtil.convertToTouchPoint(points),
                    true, 0, 0,
                    scale, false);
        }


        Rect localPosition = mOffscreenForMainThread.getLocalPosition();
        if (localPosition != null && !localPosition.isEmpty()) {
            mCanvasForTouch.save();

            // The touch bitmap covers only the visible rect here, so canvas coordinates are
            // shifted; save and restore keep the translation local.
            if (!mEnableLocalRenderMode) {
                mCanvasForTouch.translate(-mContentViewVisibleRect.left, -mContentViewVisibleRect.top);
            }
            mCanvasForTouch.drawBitmap(mOffscreenForMainThread.getResultBitmap(), localPosition.left, localPosition.top, mPaintForOffscreenDraw);

            mCanvasForTouch.restore();
        }

    }

    private void drawPendingStrokeIfNeed(int setCanvasWith, boolean isSetFinished) {
        // Replay only once the last outstanding canvas-size change has finished, that is, when the
        // counter is back to zero.
        if (isSetFinished && mCountOfSetCanvasSize == 0) {
            if (mEnableLocalRenderMode && mWaitingToNotifyVisibleRectChange) {
                LogUtil.d(TAG, "drawPendingStrokeIfNeed: canvas size changed, so execute notifyVisibleRectChange");
                mNotifyVisibleRectChangeFinished = true;
                mWaitingToNotifyVisibleRectChange = false;
                checkVisibleRectChangedInternal();
            }

            if (mPendingTouchDataList.isEmpty()) {
                mNeedPendingEvents = false;
                return;
            }

            float scale;
            Matrix matrix = new Matrix();

            // Iterating a snapshot lets the field be cleared before replay, so anything touchEvent
            // adds to mPendingTouchDataList lands in the emptied list and cannot disturb this
            // loop.
            List<Pair<Integer, List<MotionEvent>>> pendingTouchDataList = new ArrayList<>(mPendingTouchDataList);
            mPendingTouchDataList.clear();

            for (Pair<Integer, List<MotionEvent>> pendingTouchData : pendingTouchDataList) {
                int width = pendingTouchData.first;
                List<MotionEvent> motionEventList = pendingTouchData.second;
                // 计算 origin 与 new 画布的缩放比例
                scale = (float) setCanvasWith / width;
                matrix.reset();
                matrix.setScale(scale, scale);
                for (MotionEvent event : motionEventList) {
                    // 将 event 缩放到与 new 画布等比例的值
                    event.transform(matrix);
                    touchEvent(event);
                }
            }
            LogUtil.d(TAG, "drawPendingStrokeIfNeed: clear pending list");
        }
    }

    private void drawPredictIfNeed(Canvas canvas) {
        // Prediction is skipped when it is disabled, when the front buffer draws instead, for pen
        // types 8, 6 and 7, or while any of the three curve points is unset.
        if (!mEnablePredict || mEnableFrontBuffer || mCurrentPen == null || mCurrentPen.getPenType() == 8 || mCurrentPen.getPenType() == 6 || mCurrentPen.getPenType() == 7 ||
                mBitmapForPredict == null || mOffscreenForPredict == null || mRealPoint == null || mRealBezierPoint == null || mPredictPoint == null) {
            return;
        }

        // The prediction layer is drawn only on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtil.d(TAG, "drawPredictIfNeed: is not main thread");
            return;
        }

        Path path = new Path();
        path.moveTo(mRealBezierPoint.getX(), mRealBezierPoint.getY());
        path.quadTo(mRealPoint.getX(), mRealPoint.getY(), mPredictPoint.getX(), mPredictPoint.getY());

        RectF rectF = new RectF();
        path.computeBounds(rectF, false);
        // A zero-area curve has nothing to predict.
        if (rectF.isEmpty()) {
            return;
        }

        List<Point> virtualPoints = DoodleUtil.generateVirtualPredictPoints(mRealBezierPoint, mRealPoint, mPredictPoint);
        if (virtualPoints.isEmpty()) {
            return;
        }

        mOffscreenForPredict.clearScreen();
        mCanvasForPredict.drawColor(0, PorterDuff.Mode.CLEAR);

        // The offset is half the diagonal of a square as wide as the scaled pen. For example, a
        // size of 10 at ratio 1 gives about 7.07 px, so the stroke edge is not cut at the bounds
        // corner.
        float left = rectF.left - (float) (mCurrentPen.getPenSize() * getPenSizeScaleRatioForCurrentPen(mCurCanvasWidth) / 2 * Math.sqrt(2));
        float top = rectF.top - (float) (mCurrentPen.getPenSize() * getPenSizeScaleRatioForCurrentPen(mCurCanvasWidth) / 2 * Math.sqrt(2));
        mOffscreenForPredict.drawLines(ConvertUtil.convertToTouchPoint(virtualPoints),
                false, left, top, mPredictRotation, false);
        Bitmap predictBitmap = mOffscreenForPredict.getFullBitmap();
        if (predictBitmap != null && !predictBitmap.isRecycled()) {
            mCanvasForPredict.drawBitmap(predictBitmap, 0, 0, mPaintForOffscreenDraw);
            predictBitmap.recycle();

            canvas.drawBitmap(mBitmapForPredict, left, top, mCanvasPaint);
        }

    }

    private void drawStrokeList(List<Stroke> list) {
        boolean shouldScroll = false;
        if (list == null || list.isEmpty()) {
            return;
        }
        // A copy of the visible rect is passed so later changes to the field do not affect this
        // draw.
        OffscreenDrawResult result = drawStrokeListUseOffscreen(mCurCanvasWidth, mCurCanvasHeight,
                new Rect(mContentViewVisibleRect),
                list, null, shouldScroll, false, false);
        if (result == null) {
            return;
        }
        // Compositing into the draw canvas and recycling happen on the main looper.
        mMainHandler.post(() -> {

            Bitmap bitmap = result.bitmap;
            Rect bitmapRect = result.rect;

            if (bitmap == null || bitmap.isRecycled() || bitmapRect == null) {
                return;
            }

            if (mCanvasForDraw != null) {
                // An empty rect means the bitmap spans the whole canvas and goes at the origin.
                if (bitmapRect.isEmpty()) {
                    mCanvasForDraw.drawBitmap(bitmap, 0, 0, mCanvasPaint);
                } else {
                    mCanvasForDraw.drawBitmap(bitmap, bitmapRect.left, bitmapRect.top, mCanvasPaint);
                }
            }

            bitmap.recycle();
            invalidate();
        });
    }

    /**
     * Renders the strokes off the main canvas and returns copies of what was drawn; null when the
     * list is null or empty, when a newer size or visible-rect change makes this pass stale, or
     * when nothing at all was produced. clipRect may be offset and clamped in place.
     */
    private OffscreenDrawResult drawStrokeListUseOffscreen(int canvasNewWidth, int canvasOldWidth,
                                               Rect visibleRectForLocalRenderMode, List<Stroke> drawStrokeList,
                                               Rect clipRect,
                                               boolean isRecreateBitmapForSetCanvasSizeWaiting,
                                               boolean isRecreateBitmapForVisibleRectNotifyWaiting,
                                               boolean isSrcMode) {
        if (drawStrokeList == null || drawStrokeList.isEmpty()) {
            return null;
        }
        LogUtil.d(TAG, "drawStrokeListUseOffscreen: strokes size=" + drawStrokeList.size() + ", clip rect=" +
              clipRect);
        int x = 0;
        int y = 0;
        // In local render mode the buffer covers only the visible rect, so every stroke is shifted
        // by (-x, -y) into buffer coordinates.
        if (mEnableLocalRenderMode) {
            x = visibleRectForLocalRenderMode.left;
            y = visibleRectForLocalRenderMode.top;
            if (mOffscreenForChildThread == null) {
                mOffscreenForChildThread = new OffscreenDraw(visibleRectForLocalRenderMode.width(),
                        visibleRectForLocalRenderMode.height());
            } else if (mOffscreenForChildThread.getBufferWidth() != visibleRectForLocalRenderMode.width()
                    || mOffscreenForChildThread.getBufferHeight() != visibleRectForLocalRenderMode.height()) {
                mOffscreenForChildThread.release();
                mOffscreenForChildThread = new OffscreenDraw(visibleRectForLocalRenderMode.width(),
                        visibleRectForLocalRenderMode.height());
            }
        } else if (mOffscreenForChildThread == null) {
            mOffscreenForChildThread = new OffscreenDraw(canvasNewWidth, canvasOldWidth);
        }
        // 胶带笔画单独绘制到临时位图上
        List<Stroke> tapeStrokeList = new ArrayList<>();
        for (Stroke stroke: drawStrokeList) {
            if (stroke == null || stroke.isCleared() || stroke.getPen() == null) {
                continue;
            }
            if (stroke.getPen().getPenType() == 100) {
                tapeStrokeList.add(stroke);
            }
        }
        Bitmap tapeBitmapForTempDraw = null;
        Canvas tapeCanvasForTempDraw = null;
        if (!tapeStrokeList.isEmpty()) {
            if (mEnableLocalRenderMode) {
                tapeBitmapForTempDraw = Bitmap.createBitmap(visibleRectForLocalRenderMode.width(),
                        visibleRectForLocalRenderMode.height(), Bitmap.Config.ARGB_8888);
            } else {
                tapeBitmapForTempDraw = Bitmap.createBitmap(canvasNewWidth, canvasOldWidth, Bitmap.Config.ARGB_8888);
            }
            tapeCanvasForTempDraw = new Canvas(tapeBitmapForTempDraw);
            VReflectionUtils.setCanvasNightMode(tapeCanvasForTempDraw, 0);
        }
        // Starts from an empty buffer so strokes left over from an earlier pass are not copied
        // into this result.
        mOffscreenForChildThread.clearScreen();
        final int size = drawStrokeList.size();
        for (int i = 0; i < size; i++) {
            // A second setCanvasSize arrived while this pass was running, so its output would
            // already be out of date.
            if (mEnableLocalRenderMode && isRecreateBitmapForSetCanvasSizeWaiting && mCountOfSetCanvasSize > 1) {
                LogUtil.d(TAG, "drawStrokeListUseOffscreen: count of setCanvasSize > 1, return");
                return null;
            }
            // The visible rect change this pass was rebuilding for has already finished, so the
            // result is dropped.
            if (mEnableLocalRenderMode && isRecreateBitmapForVisibleRectNotifyWaiting &&
                    mNotifyVisibleRectChangeFinished) {
                LogUtil.d(TAG, "drawStrokeListUseOffscreen: notify visible rect has finished, so return");
                return null;
            }
            Stroke stroke = drawStrokeList.get(i);
            if (stroke.isCleared() || stroke.getPen() == null) {
                continue;
            }
            final float penSizeScaleRatio;
            // -1 means the stroke stored no ratio of its own, so the ratio is derived from the
            // canvas width.
            if (stroke.getPenSizeRatio() != -1) {
                penSizeScaleRatio = stroke.getPenSizeRatio();
            } else {
                penSizeScaleRatio = getPenSizeScaleRatioForCanvas(canvasNewWidth);
            }
            if (stroke.getPen().getPenType() != 100) {
                // In src mode non-tape strokes are not drawn at all, and result.bitmap stays null
                // below.
                if (!isSrcMode) {
                    TextureUtil.setOffscreenDrawPaint(mContext, mOffscreenForChildThread, stroke.getPen(),
                            penSizeScaleRatio);
                    // View of the strokes before this one, used to decide src mode for this
                    // stroke.
                    List<Stroke> strokeListBeforeAddTheStroke = drawStrokeList.subList(0, i);
                    // For pen types 5 and 4 the stroke's own scale factor is applied on top of the
                    // pen-size ratio.
                    if (stroke.getPen().getPenType() == 5 ||
                            stroke.getPen().getPenType() == 4) {
                        mOffscreenForChildThread.setScale(penSizeScaleRatio * stroke.getScaleFactor());
                        mOffscreenForChildThread.drawLines(ConvertUtil.convertToTouchPoint(stroke, -x, -y), false,
                                0.0F, 0.0F, stroke.getRotation(), true,
                                DoodleUtil.isSrcMode(stroke, strokeListBeforeAddTheStroke));
                    } else {
                        mOffscreenForChildThread.setScale(penSizeScaleRatio);
                        mOffscreenForChildThread.drawLines(ConvertUtil.convertToTouchPoint(stroke, -x, -y), false,
                                0.0F, 0.0F, stroke.getRotation(), true,
                                DoodleUtil.isSrcMode(stroke, strokeListBeforeAddTheStroke));
                    }
                }
                continue;
            }
            if (tapeCanvasForTempDraw != null) {
                // A copy is offset so the stroke held in the list keeps its canvas coordinates.
                Stroke strokeForTapeBitmap = new Stroke(stroke);
                ExtendUtil.offset(strokeForTapeBitmap, -x, -y);
                TapeDrawUtil.getInstance().drawStroke(mContext, tapeCanvasForTempDraw, strokeForTapeBitmap,
                        tapeBitmapForTempDraw.getWidth(), tapeBitmapForTempDraw.getHeight(), penSizeScaleRatio);
            }
        }
        OffscreenDrawResult result = new OffscreenDrawResult();
        if (clipRect != null && !clipRect.isEmpty()) {
            if (mEnableLocalRenderMode) {
                // Moves the caller's rect into buffer coordinates; the rect is changed in place.
                clipRect.offset(-x, -y);
            }
            Bitmap bitmap = mOffscreenForChildThread.getCacheBitmap(clipRect);
            if (bitmap != null && !bitmap.isRecycled() && !isSrcMode) {
                result.bitmap = Bitmap.createBitmap(bitmap);
                bitmap.recycle();
                result.rect = new Rect(clipRect);
            }
            // The clip rect is clamped to the tape bitmap, because Bitmap.createBitmap with a
            // sub-rect requires the area to lie inside the source.
            if (tapeBitmapForTempDraw != null) {
                if (clipRect.left < 0) {
                    clipRect.left = 0;
                }
                if (clipRect.right > tapeBitmapForTempDraw.getWidth()) {
                    clipRect.right = tapeBitmapForTempDraw.getWidth();
                }
                if (clipRect.top < 0) {
                    clipRect.top = 0;
                }
                if (clipRect.bottom > tapeBitmapForTempDraw.getHeight()) {
                    clipRect.bottom = tapeBitmapForTempDraw.getHeight();
                }
                if (!clipRect.isEmpty()) {
                    result.tapeBitmap = Bitmap.createBitmap(tapeBitmapForTempDraw, clipRect.left, clipRect.top,
                            clipRect.width(), clipRect.height());
                    // A separate Rect, so later changes to clipRect do not reach the result.
                    result.tapeRect = new Rect(clipRect);
                }
            }
        } else {
            // Without a clip rect, the offscreen cache's own bounds decide which area is copied.
            Rect position = mOffscreenForChildThread.getCachePosition();
            if (position != null && !position.isEmpty() && !isSrcMode) {
                Bitmap bitmap = mOffscreenForChildThread.getCacheBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    result.bitmap = Bitmap.createBitmap(bitmap);
                    bitmap.recycle();
                    result.rect = new Rect(position);
                }
            }
            RectF strokesRectF = DoodleUtil.getBoundOfStrokeList(tapeStrokeList,
                    getPenSizeScaleRatioForCanvas(canvasNewWidth), true);
            // Tape bounds are shifted into the same buffer coordinates as the tape bitmap.
            strokesRectF.offset(-x, -y);
            if (tapeBitmapForTempDraw != null && !strokesRectF.isEmpty()) {
                Rect rectForTapeBitmap = new Rect((int) strokesRectF.left, (int) strokesRectF.top, (int) strokesRectF.right,
                        (int) strokesRectF.bottom);
                if (rectForTapeBitmap.left < 0) {
                    rectForTapeBitmap.left = 0;
                }
                if (rectForTapeBitmap.right > tapeBitmapForTempDraw.getWidth()) {
                    rectForTapeBitmap.right = tapeBitmapForTempDraw.getWidth();
                }
                if (rectForTapeBitmap.top < 0) {
                    rectForTapeBitmap.top = 0;
                }
                if (rectForTapeBitmap.bottom > tapeBitmapForTempDraw.getHeight()) {
                    rectForTapeBitmap.bottom = tapeBitmapForTempDraw.getHeight();
                }
                if (!rectForTapeBitmap.isEmpty()) {
                    result.tapeBitmap = Bitmap.createBitmap(tapeBitmapForTempDraw, rectForTapeBitmap.left, rectForTapeBitmap.top,
                            rectForTapeBitmap.width(), rectForTapeBitmap.height());
                    result.tapeRect = rectForTapeBitmap;
                }
            }
        }
        // Only the cropped copies leave this method; the full-size tape bitmap is released here.
        if (tapeBitmapForTempDraw != null) {
            tapeBitmapForTempDraw.recycle();
        }
        // Leaves the buffer empty for the next caller.
        mOffscreenForChildThread.clearScreen();
        if (result.bitmap == null && result.tapeBitmap == null) {
            return null;
        }
        return result;
    }

    /**
     * 供内部类调用的访问方法
     */
    static void accessPrepareTouchBitmap(DrawModule module, Point point) {
        module.prepareTouchBitmap(point);
    }

    static void accessProcessTouchEvent(DrawModule module, MotionEvent event) {
        module.processTouchEvent(event);
    }

    private void finishToLoad(boolean hasStrokes) {
        LogUtil.d(TAG, "finishToLoad");
        mIsLoading = false;
        // -1 means no canvas size has been set yet, so there is nothing to redraw on the main
        // thread.
        if (mCurCanvasWidth == -1) {
            return;
        }
        // The rest runs on the main thread because it touches views and the draw bitmap.
        mMainHandler.post(() -> realFinishToLoad(hasStrokes));
    }

    public static void accessApplyRedrawResult(DrawModule module, boolean canvasSizeChange, boolean isInLoading, int canvasWidth, int canvasHeight, boolean needTapeBitmap,
            Bitmap lastLassoBitmap, List waitingStrokeList, OffscreenDrawResult result) {
        module.redrawToScreen(canvasSizeChange, isInLoading, canvasWidth, canvasHeight, needTapeBitmap, lastLassoBitmap, waitingStrokeList, result);
    }

    static void accessRealClearCanvas(DrawModule module, boolean isFromLoad) {
        module.realClearCanvas(isFromLoad);
    }

    /**
     * 按id查找对应的笔画
     */
    private List<Stroke> getAffectedStrokes(List<Long> strokeIds) {
        return DoodleUtil.findStrokeListById(mCurStrokeList, strokeIds);
    }

    /**
     * Returns the content view's visible area in its own coordinates. For example, a global rect
     * of (0, 300, 1080, 1500) with the view at (0, 100) becomes (0, 200, 1080, 1400).
     */
    private Rect getCurrentVisibleRect() {
        int[] hostLocation = new int[2];
        mContentView.getLocationInWindow(hostLocation);
        LogUtil.d(TAG, "getCurrentVisibleRect: location=" + hostLocation[0] + " " + hostLocation[1]);
        Rect thisVisibleRect = new Rect();
        LogUtil.d(TAG, "getCurrentVisibleRect: last rect=" + mContentViewVisibleRect);
        boolean visible = mContentView.getGlobalVisibleRect(thisVisibleRect);
        LogUtil.d(TAG, "getCurrentVisibleRect: global rect=" + thisVisibleRect);
        // When the view itself reports no visible area, the first visible ancestor's window
        // location is used to offset the rect instead.
        if (!visible) {
            View parent = (View) mContentView.getParent();
            while (parent != null) {
                Rect parentRect = new Rect();
                if (parent.getGlobalVisibleRect(parentRect)) {
                    int[] parentLocation = new int[2];
                    parent.getLocationInWindow(parentLocation);
                    LogUtil.d(TAG, "getCurrentVisibleRect: parent location=" + parentLocation[0] + " " + parentLocation[1]);
                    thisVisibleRect.offset(parentLocation[0], parentLocation[1]);
                    break;
                }
                if (parent.getParent() instanceof View) {
                    parent = (View) parent.getParent();
                } else {
                    parent = null;
                }
            }
        }
        LogUtil.d(TAG, "getCurrentVisibleRect: correct global visible rect=" + thisVisibleRect);
        thisVisibleRect.offset(-hostLocation[0], -hostLocation[1]);
        LogUtil.d(TAG, "getCurrentVisibleRect: cur rect=" + thisVisibleRect);
        return thisVisibleRect;
    }

    /**
     * 按画布宽度，获取笔宽的缩放比例
     */
    private float getPenSizeScaleRatioForCanvas(int canvasWidth) {
        // -1 means the canvas size is unknown, so strokes keep their pen size unscaled.
        if (canvasWidth == -1) {
            return 1.0f;
        }
        // Ratio is relative to mReferenceValueForPenSize: a 1968-wide canvas gives 1.0, and a
        // 984-wide canvas gives 0.5.
        return (canvasWidth * 1.0f) / mReferenceValueForPenSize;
    }

    /**
     * 按当前画布宽度，获取当前笔的宽度缩放比例；锁定笔宽时返回基准比例
     */
    private float getPenSizeScaleRatioForCurrentPen(int canvasWidth) {
        // While pen size is locked during scaling, the ratio stays at the base value instead of
        // following the canvas width.
        if (mLockPenSizeWhenScale) {
            return mBasePenSizeScaleRatio;
        }
        return getPenSizeScaleRatioForCanvas(canvasWidth);
    }

    static void accessRealClearStep(DrawModule module) {
        module.realClearStep();
    }

    static void accessRealDrawInVisibleBackground(DrawModule module, List strokeList, boolean isForceRecycle) {
        module.realDrawInVisibleBackground(strokeList, isForceRecycle);
    }

    /**
     * 初始化监听器
     */
    private void initContentObserver() {
        updateFilterNumForEraser();
        // -1 when the setting is absent.
        mTargetWritingVibrateWaveform = Settings.Secure.getInt(mContext.getContentResolver(),
                "writing_vibrate_pen_type", -1);
        // Callbacks run on the main handler, so field updates happen on the main thread.
        mContentObserver = new ContentObserver(mMainHandler) {

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                if (Settings.Global.getUriFor("vivo_screen_refresh_rate_mode").equals(uri)) {
                    updateFilterNumForEraser();
                } else if (Settings.Secure.getUriFor("writing_vibrate_pen_type").equals(uri)) {
                    DrawModule module = DrawModule.this;
                    module.mTargetWritingVibrateWaveform = (
                            Settings.Secure.getInt(module.mContext.getContentResolver(),
                            "writing_vibrate_pen_type", -1));
                }
            }
        };
        mContext.getContentResolver().registerContentObserver(Settings.Global.getUriFor("vivo_screen_refresh_rate_mode"),
                true, mContentObserver);
        mContext.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor("writing_vibrate_pen_type"), true, mContentObserver);
    }

    private void initHandler() {
        mDrawThread = new HandlerThread("draw-thread");
        mDrawThread.start();
        mDrawHandler = new DrawHandler(mDrawThread.getLooper());
    }

    /**
     * 刷新
     */
    private void invalidate() {
        // View.invalidate may only be called from the UI thread; other threads must use
        // postInvalidate.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mCanvasView.invalidate();
        } else {
            mCanvasView.postInvalidate();
        }
    }

    static void accessRealLoad(DrawModule module, String path, TapeState state) {
        module.realLoad(path, state);
    }

    static void accessRealRedo(DrawModule module) {
        module.realRedo();
    }

    static void accessRealResetOffscreenDraw(DrawModule module, int width, int height) {
        module.realResetOffscreenDraw(width, height);
    }

    /**
     * 若最后一个步骤为美化步骤，交给智能助手处理
     */
    private void processLastBeautifyStep() {
        BaseStep step = null;
        // Only the read is done under the lock; the step is processed after the lock is released.
        synchronized (mLockForUndoStack) {
            if (!mUndoStepList.isEmpty()) {
                step = mUndoStepList.get(mUndoStepList.size() - 1);
            }
        }
        if (step instanceof BeautifyStep && mSmartAssistant != null) {
            mSmartAssistant.processStep(step);
        }
    }

    private void clearInkSurfaceAlpha() {
        mInkSurfaceView.setAlpha(0.0f);
    }

    /**
     * Draws the offscreen result into the draw canvas and tape bitmap, then recycles the result's
     * bitmaps, so the result must not be used afterwards.
     */
    private void applyOffscreenResult(OffscreenDrawResult result) {
        if (result.bitmap != null && !result.bitmap.isRecycled()) {
            // Skipped while the draw bitmap has not been created yet.
            if (result.rect != null && !result.rect.isEmpty() && mCanvasForDraw != null) {
                mCanvasForDraw.drawBitmap(result.bitmap, result.rect.left, result.rect.top, mCanvasPaint);
            }
        }
        if (result.tapeRect != null && !result.tapeRect.isEmpty()) {
            mTapeHelper.drawBitmapToTapeBitmapIfNeed(result.tapeBitmap, result.tapeRect.left, result.tapeRect.top,
                    mCanvasPaint);
        }
        if (mEnableLocalRenderMode) {
            drawBackgroundIfNeed(result, mContentViewVisibleRect);
        }
        if (result.bitmap != null && !result.bitmap.isRecycled()) {
            result.bitmap.recycle();
        }
        if (result.tapeBitmap != null && !result.tapeBitmap.isRecycled()) {
            result.tapeBitmap.recycle();
        }
        invalidate();
    }

    private void realFinishToLoad(boolean hasStrokes) {
        // A canvas size that arrived during loading is applied now; the old bitmaps are dropped
        // first so setCanvasSize builds new ones.
        if (mViewSizeWaitingToSet != null) {
            LogUtil.d(TAG, "real finishToLoad: execute setCanvasSize");
            if (mBitmapForDraw != null) {
                mBitmapForDraw.recycle();
            }
            mBitmapForDraw = null;
            mCanvasForDraw = null;
            mBitmapRecreateByNotifyVisibleRectChange = false;
            mTapeHelper.recycleTapeBitmap();
            int curWidth = mViewSizeWaitingToSet.curWidth;
            int curHeight = mViewSizeWaitingToSet.curHeight;
            int oldWidth = mViewSizeWaitingToSet.oldWidth;
            int oldHeight = mViewSizeWaitingToSet.oldHeight;
            // Cleared before the call so the pending size is used only once.
            mViewSizeWaitingToSet = null;
            setCanvasSize(curWidth, curHeight, oldWidth, oldHeight);
        } else {
            // A visible rect change that arrived during loading is checked now, but only in local
            // render mode.
            if (mEnableLocalRenderMode && mWaitingToNotifyVisibleRectChange) {
                LogUtil.d(TAG, "real finishToLoadForLocalRenderMode: execute notifyVisibleRectChanged");
                mWaitingToNotifyVisibleRectChange = false;
                checkVisibleRectChangedInternal();
            }
            if (!mHasInvokedPathLoaded) {
                LogUtil.d(TAG, "onPathLoaded by finishToLoad");
                notifyPathLoaded(hasStrokes);
            }
        }
    }

    /**
     * 更新最近使用的颜色，并通知回调
     */
    private void updateLastUsedColor(int color) {
        // The callback fires on the first color and on real changes, never for a repeated color.
        if (mLastUsedColor == null || color != mLastUsedColor) {
            mLastUsedColor = color;
            if (mDrawModuleCallback != null) {
                mDrawModuleCallback.recentColorChanged(mLastUsedColor);
            }
        }
    }

    /**
     * The finished flag is set before any queued notify runs, so that check can start a new one.
     * The background's visible rect is updated only when nothing is queued.
     */
    private void finishPartRedrawNotify() {
        realCorrectSurfaceViewSizeAndLocation();
        LogUtil.d(TAG, "partRedraw: notifyVisibleRectChanged finished, check next notify=" + mWaitingToNotifyVisibleRectChange);
        mNotifyVisibleRectChangeFinished = true;
        if (mWaitingToNotifyVisibleRectChange) {
            mWaitingToNotifyVisibleRectChange = false;
            checkVisibleRectChangedInternal();
        } else {
            mBackgroundView.updateVisibleRect(mContentViewVisibleRect);
            invalidate();
        }
    }

    private void clearBackgroundForPartRedraw() {
        mBackgroundView.clearBackground(true);
    }

    /**
     * The latch is counted down in finally, so a waiting thread is released even if the clear
     * throws. results[0] becomes TRUE only when the clear succeeds.
     */
    private void clearCanvasForPost(Boolean[] results, CountDownLatch latch) {
        try {
            LogUtil.d(TAG, "postClearCanvas: real execute");
            clearContentAndLassoInternal();
            synchronized (results) {
                results[0] = Boolean.TRUE;
            }
        } finally {
            latch.countDown();
        }
    }

    /**
     * Alpha is reset to 1 even when the view is already visible.
     */
    private void showSurfaceViewForRender() {
        if (mInkSurfaceView.getVisibility() != View.VISIBLE) {
            mInkSurfaceView.setVisibility(View.VISIBLE);
            LogUtil.d(TAG, "prepareSurfaceViewRender: change surface view to visible");
        }
        mInkSurfaceView.setAlpha(1f);
    }

    private void applySurfaceViewLayoutParams(FrameLayout.LayoutParams lp) {
        mInkSurfaceView.setLayoutParams(lp);
    }

    private void clearBackgroundForDoodleRecorder() {
        mBackgroundView.clearBackground(true);
    }

    /**
     * This paint is not set to SRC, so the result is blended onto the existing canvas content.
     */
    private void drawOffscreenResultInVisibleRect(OffscreenDrawResult drawResult) {
        if (drawResult.bitmap != null && !drawResult.bitmap.isRecycled()
                && drawResult.rect != null && !drawResult.rect.isEmpty()) {
            if (mCanvasForDraw != null) {
                mCanvasForDraw.drawBitmap(drawResult.bitmap, drawResult.rect.left, drawResult.rect.top, mCanvasPaint);
                drawResult.bitmap.recycle();
            }
        }
        if (drawResult.tapeBitmap != null && !drawResult.tapeBitmap.isRecycled()
                && drawResult.tapeRect != null && !drawResult.tapeRect.isEmpty()) {
            mTapeHelper.drawBitmapToTapeBitmapIfNeed(drawResult.tapeBitmap, drawResult.tapeRect.left, drawResult.tapeRect.top, mCanvasPaint);
            drawResult.tapeBitmap.recycle();
        }
        invalidate();
    }

    private void clearBackgroundForLoad() {
        mBackgroundView.clearBackground(true);
    }

    private void dismissPopupWindowsForLoad() {
        mLassoHelper.releaseLassoMenuPopupWindow();
        mLassoHelper.releaseAdjustFrameView();
        mChangeColorHelper.dismissPopupWindow();
        mBeautifyHelper.dismissPopupWindow();
    }

    /**
     * The field is set to null after release, so repeated calls do nothing.
     */
    private void releaseOffscreenForChildThread() {
        if (mOffscreenForChildThread != null) {
            mOffscreenForChildThread.release();
        }
        mOffscreenForChildThread = null;
    }

    /**
     * Position and scale are restored only when a previous selection rect exists.
     */
    private void restoreLassoAfterRedraw(Bitmap lastLassoBitmap, RectF lastSelectRectF, float lastSelectRectScale) {
        mLassoHelper.recreateLassoBitmap(lastLassoBitmap);
        if (lastSelectRectF != null) {
            mLassoHelper.setLassoMoveX(lastSelectRectF.left);
            mLassoHelper.setLassoMoveY(lastSelectRectF.top);
            mLassoHelper.setLassoScaleParams(lastSelectRectScale, lastSelectRectF);
        }
        invalidate();
    }

    private void redrawToScreen(boolean canvasSizeChange, boolean isInLoading, int canvasWidth,
                                int canvasHeight, boolean needTapeBitmap, Bitmap lastLassoBitmap,
                                List<Stroke> waitingStrokeList, OffscreenDrawResult drawResult) {
        if (canvasSizeChange) {
            // Same pending-count rule as in redrawPart: earlier canvas-size redraws return here
            // and only the last one draws.
            mCountOfSetCanvasSize--;
            LogUtil.d(TAG, "redraw: count of setCanvasSize=" + mCountOfSetCanvasSize);
            if (mCountOfSetCanvasSize > 0) {
                return;
            }
        }
        if (isInLoading && mViewSizeWaitingToSet != null) {
            LogUtil.d(TAG, "redraw: is in loading, can't draw to screen");
            return;
        }
        // The draw bitmap is rebuilt whenever it is missing, recycled, or not exactly the canvas
        // size. The old one is recycled first.
        if (mBitmapForDraw == null || mBitmapForDraw.isRecycled() ||
                mBitmapForDraw.getWidth() != canvasWidth || mBitmapForDraw.getHeight() != canvasHeight) {
            if (mBitmapForDraw != null) {
                mBitmapForDraw.recycle();
            }
            mBitmapForDraw = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            LogUtil.d(TAG, "redraw: bitmap size=" + canvasWidth + " " + canvasHeight);
            mCanvasForDraw = new Canvas(mBitmapForDraw);
            VReflectionUtils.setCanvasNightMode(mCanvasForDraw, 0);
            mBitmapRecreateByNotifyVisibleRectChange = false;
        }
        Bitmap curTapeBitmap = mTapeHelper.getTapeBitmap();
        if (needTapeBitmap && (curTapeBitmap == null || curTapeBitmap.isRecycled() ||
                curTapeBitmap.getWidth() != canvasWidth || curTapeBitmap.getHeight() != canvasHeight)) {
            mTapeHelper.recreateTapeBitmap(canvasWidth, canvasHeight);
            LogUtil.d(TAG, "redraw: tape bitmap size=" + canvasWidth + " " + canvasHeight);
        }
        // The lasso bitmap is restored only when the canvas size is unchanged.
        if (!canvasSizeChange) {
            mLassoHelper.recreateLassoBitmap(lastLassoBitmap);
        }
        // With no waiting strokes, the whole canvas and the tape bitmap are cleared instead of
        // drawn.
        if (waitingStrokeList.isEmpty()) {
            if (mCanvasForDraw != null) {
                mCanvasForDraw.drawColor(0, PorterDuff.Mode.CLEAR);
            }
            mTapeHelper.clearTapeBitmap();
            recycleBitmapForTransitionData();
        } else {
            if (drawResult != null && drawResult.bitmap != null && !drawResult.bitmap.isRecycled()
                    && drawResult.rect != null && !drawResult.rect.isEmpty() && mCanvasForDraw != null) {
                Paint paint = new Paint(mCanvasPaint);
                // The paint is copied so mCanvasPaint keeps its own mode. SRC makes the offscreen
                // pixels, transparent ones included, replace what is on the canvas instead of
                // blending over it.
                paint.setXfermode(mSrcMode);
                mCanvasForDraw.drawBitmap(drawResult.bitmap, drawResult.rect.left, drawResult.rect.top, paint);
                LogUtil.d(TAG, "redraw: draw to canvas");
            }
            if (drawResult != null && drawResult.tapeBitmap != null && !drawResult.tapeBitmap.isRecycled()
                    && drawResult.tapeRect != null && !drawResult.tapeRect.isEmpty()) {
                Paint paint = new Paint(mCanvasPaint);
                paint.setXfermode(mSrcMode);
                mTapeHelper.drawBitmapToTapeBitmapIfNeed(drawResult.tapeBitmap,
                        drawResult.tapeRect.left, drawResult.tapeRect.top, paint);
                LogUtil.d(TAG, "redraw: draw tape to canvas");
            }
            recycleBitmapForTransitionData();
        }
        mEraserHelper.recycleLayerBitmapForTransition();

        if (drawResult != null && drawResult.bitmap != null && !drawResult.bitmap.isRecycled()) {
            drawResult.bitmap.recycle();
        }
        if (drawResult != null && drawResult.tapeBitmap != null && !drawResult.tapeBitmap.isRecycled()) {
            drawResult.tapeBitmap.recycle();
        }
        invalidate();
        // Pending strokes are drawn after the redrawn content is in place.
        drawPendingStrokeIfNeed(canvasWidth, canvasSizeChange);
    }

    private void releaseAdjustFrameForRedraw() {
        mLassoHelper.releaseAdjustFrameView();
    }

    private void redrawPart(boolean canvasSizeChange, boolean isInLoading, boolean finishNotify,
                            OffscreenDrawResult drawResult, Rect visibleRect, int canvasWidth,
                            int canvasHeight, boolean needTapeBitmap, boolean onlyDrawContent,
                            Bitmap lastLassoBitmap, List<Stroke> waitingStrokeList, RectF clearRect,
                            boolean curMoveCanvasAndNot, Path clipPath, int oldCanvasHeight,
                            boolean ignoreCanvas, List<Stroke> canvasStrokeList,
                            boolean needRecycleLassoBitmap, List<Stroke> tapeStrokeList,
                            boolean needUpdateVisibleRect) {
        // Each canvas-size redraw decrements the pending count, and only the one that brings it to
        // zero or below goes on, so a quick run of resizes draws once. Background temp data is
        // released only at that point.
        if (canvasSizeChange) {
            mCountOfSetCanvasSize--;
            LogUtil.d(TAG, "redraw: count of setCanvasSize=" + mCountOfSetCanvasSize);
            if (mCountOfSetCanvasSize > 0) {
                return;
            }
            mBackgroundView.recycleTempData();
        }
        if (isInLoading && mViewSizeWaitingToSet != null) {
            LogUtil.d(TAG, "redraw: is in loading, can't draw to screen");
            return;
        }
        // In local render mode, a finished notify that brings no result leaves nothing to draw.
        if (mEnableLocalRenderMode && finishNotify && drawResult == null) {
            LogUtil.d(TAG, "redraw: notify visible rect has finished, so return");
            return;
        }
        // Only a missing or recycled bitmap is recreated here, and its size is not compared with
        // the visible rect or the canvas.
        if (mBitmapForDraw == null || mBitmapForDraw.isRecycled()) {
            if (mEnableLocalRenderMode) {
                mBitmapForDraw = Bitmap.createBitmap(visibleRect.width(), visibleRect.height(), Bitmap.Config.ARGB_8888);
            } else {
                mBitmapForDraw = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            }
            LogUtil.d(TAG, "redraw: part redraw, bitmap size=" + mBitmapForDraw.getWidth() + " " + mBitmapForDraw.getHeight());
            mCanvasForDraw = new Canvas(mBitmapForDraw);
            VReflectionUtils.setCanvasNightMode(mCanvasForDraw, 0);
            mBitmapRecreateByNotifyVisibleRectChange = false;
        }
        Bitmap curTapeBitmap = mTapeHelper.getTapeBitmap();
        if (needTapeBitmap && (curTapeBitmap == null || curTapeBitmap.isRecycled())) {
            if (mEnableLocalRenderMode) {
                mTapeHelper.recreateTapeBitmap(visibleRect.width(), visibleRect.height());
            } else {
                mTapeHelper.recreateTapeBitmap(canvasWidth, canvasHeight);
            }
            LogUtil.d(TAG, "redraw: part redraw, create tape bitmap");
        }
        boolean lassoBitmapRecreate = false;
        // The flag records that the lasso bitmap was just rebuilt, so the recycle calls below
        // leave it alone.
        if (!canvasSizeChange && !onlyDrawContent && !finishNotify) {
            mLassoHelper.recreateLassoBitmap(lastLassoBitmap);
            lassoBitmapRecreate = true;
        }
        if (waitingStrokeList.isEmpty()) {
            mBackgroundView.cropAndClearBitmap(clearRect);
        }
        // The clip path is shifted in place by the change in canvas height, so the same shifted
        // path is then used for the tape canvas. Example: current height 3000 and old height 2400
        // move it down by 600.
        if (curMoveCanvasAndNot) {
            clipPath.offset(0, mCurCanvasHeight - oldCanvasHeight);
        }
        // In local render mode the bitmap only covers the visible rect
        if (mEnableLocalRenderMode) {
            // Example: with the visible rect's top at 1200, a clip edge at canvas y 1500 lands at
            // bitmap y 300.
            clipPath.offset(-visibleRect.left, -visibleRect.top);
        }
        // The save, clip and restore confine the clear or the draw to the clip path. Pixels
        // outside it stay untouched.
        if (!ignoreCanvas && mCanvasForDraw != null) {
            mCanvasForDraw.save();
            mCanvasForDraw.clipPath(clipPath);
            if (canvasStrokeList.isEmpty()) {
                mCanvasForDraw.drawColor(0, PorterDuff.Mode.CLEAR);
                LogUtil.d(TAG, "redraw: clear rect area");
            } else {
                if (drawResult != null && drawResult.bitmap != null && !drawResult.bitmap.isRecycled()
                        && drawResult.rect != null && !drawResult.rect.isEmpty()) {
                    LogUtil.d(TAG, "redraw: cur canvas height=" + canvasHeight);
                    Paint paint = new Paint(mCanvasPaint);
                    paint.setXfermode(mSrcMode);
                    if (curMoveCanvasAndNot) {
                        // The result rect is shifted by the same height change as the clip path,
                        // so content and clip stay aligned. This changes the caller's rect.
                        drawResult.rect.top += (mCurCanvasHeight - oldCanvasHeight);
                    }
                    mCanvasForDraw.drawBitmap(drawResult.bitmap, drawResult.rect.left, drawResult.rect.top, paint);
                } else {
                    LogUtil.d(TAG, "redraw: draw result is null=" + (drawResult == null));
                }
            }
            if (needRecycleLassoBitmap && !lassoBitmapRecreate) {
                mLassoHelper.recycleLassoBitmap();
            }
            mCanvasForDraw.restore();
        }

        Canvas tapeCanvas = mTapeHelper.getTapeCanvas();
        if (tapeCanvas != null) {
            tapeCanvas.save();
            tapeCanvas.clipPath(clipPath);
            if (tapeStrokeList.isEmpty()) {
                mTapeHelper.clearTapeBitmap();
                LogUtil.d(TAG, "redraw: clear tape rect area");
            } else {
                if (drawResult != null && drawResult.tapeBitmap != null && !drawResult.tapeBitmap.isRecycled()
                        && drawResult.tapeRect != null && !drawResult.tapeRect.isEmpty()) {
                    LogUtil.d(TAG, "redraw: tape cur canvas height=" + canvasHeight);
                    Paint paint = new Paint(mCanvasPaint);
                    paint.setXfermode(mSrcMode);
                    if (curMoveCanvasAndNot) {
                        drawResult.tapeRect.top += (mCurCanvasHeight - oldCanvasHeight);
                    }
                    mTapeHelper.drawBitmapToTapeBitmapIfNeed(drawResult.tapeBitmap, drawResult.tapeRect.left, drawResult.tapeRect.top, paint);
                } else {
                    LogUtil.d(TAG, "redraw: draw tape result is null=" + (drawResult == null));
                }
            }
            if (needRecycleLassoBitmap && !lassoBitmapRecreate) {
                mLassoHelper.recycleLassoBitmap();
            }
            tapeCanvas.restore();
        }

        recycleBitmapForTransitionData();
        mEraserHelper.recycleLayerBitmapForTransition();

        // In local render mode the views are invalidated only when the visible rect is updated as
        // well, and the background view is invalidated too.
        if (!mEnableLocalRenderMode || needUpdateVisibleRect) {
            invalidate();
            if (mEnableLocalRenderMode) {
                mBackgroundView.invalidate();
            }
        }

        if (mEnableLocalRenderMode) {
            Rect tempVisibleRect = new Rect();
            // The visible rect is in canvas units. When the canvas width differs from the content
            // view width, it is scaled by their ratio. Example: view width 1080 and canvas width
            // 2160 give 0.5.
            if (canvasWidth != mContentView.getWidth()) {
                float scale = mContentView.getWidth() * 1.0F / canvasWidth;
                tempVisibleRect.set(MathUtil.getOptimumRect(MathUtil.scaleRectF(new RectF(visibleRect), scale, 0, 0)));
                LogUtil.d(TAG, "redraw: canvas size changed, so scale visible rect");
            } else {
                tempVisibleRect.set(visibleRect);
            }
            if (needUpdateVisibleRect) {
                mBackgroundView.updateVisibleRect(tempVisibleRect);
            }
        }

        // The result bitmaps are always recycled once consumed, whether or not they were drawn.
        // The isRecycled check skips ones already recycled.
        if (drawResult != null && drawResult.bitmap != null && !drawResult.bitmap.isRecycled()) {
            drawResult.bitmap.recycle();
        }
        if (drawResult != null && drawResult.tapeBitmap != null && !drawResult.tapeBitmap.isRecycled()) {
            drawResult.tapeBitmap.recycle();
        }
        drawPendingStrokeIfNeed(canvasWidth, canvasSizeChange);
    }

    private void removeAndRecreateInkSurfaceViewInternal() {
        LogUtil.d(TAG, "real removeAndRecreateInkSurfaceView");
        correctSurfaceViewSizeAndLocation(false);
        // When the pen size is locked during scaling, the current pen's ratio is used for both
        // arguments. Otherwise the canvas ratio is passed first.
        float penSizeScaleRatio = getPenSizeScaleRatioForCurrentPen(mCurCanvasWidth);
        float canvasPenSizeScaleRatio = getPenSizeScaleRatioForCanvas(mCurCanvasWidth);
        mInkSurfaceView.prepareRender(mCurrentPen, mLockPenSizeWhenScale ? penSizeScaleRatio : canvasPenSizeScaleRatio, penSizeScaleRatio, true);
        // A surface view that was hidden before stays hidden after it is recreated.
        if (!mIsSurfaceViewVisible) {
            LogUtil.d(TAG, "removeAndRecreateInkSurfaceView: change surface view to invisible");
            mInkSurfaceView.setVisibility(View.INVISIBLE);
        }
    }

    private void resetOffscreenDrawInternal() {
        View parentView = (View) mContentView.getParent();
        if (parentView != null) {
            ViewGroup.LayoutParams lp = parentView.getLayoutParams();
            LogUtil.d(TAG, "resetOffscreenDraw: view size=" + mContentView.getWidth() + " " + mContentView.getHeight() +
                    ", parent size=" + lp.width + " " + lp.height);
        } else {
            LogUtil.d(TAG, "resetOffscreenDraw: parent is null");
        }
        // In local render mode a reset goes through the visible rect check instead of a full-size
        // offscreen reset.
        if (mEnableLocalRenderMode) {
            checkVisibleRectChangedInternal();
        } else {
            realResetOffscreenDraw(mCurCanvasWidth, mCurCanvasHeight);
        }
    }

    private void recycleTapeForScale() {
        mTapeHelper.recycleTapeBitmap();
        mBackgroundView.recycleTapeBgBitmapIfNeed();
    }

    /**
     * The scaled distance never exceeds the stroke's total length. Example: distance 40 at scale
     * 1.5 gives 60, which is clamped to 50 for a 50-long stroke. A null distance throws when
     * unboxed.
     */
    private static Float computeScaledDistance(float scale, Stroke stroke, Float distance) {
        return Math.min(distance * scale, stroke.getTotalDistance());
    }

    /**
     * The scaled distance is capped at the source stroke's total length. With scale 2, distance 30
     * and total 50, the result is min(60, 50) = 50.
     */
    private static Float scaleSplitStrokeFloat(float scale, SplitStroke stroke, Float distance) {
        // 缩放后的距离不超过原始笔迹的总长度
        return Math.min(distance.floatValue() * scale, stroke.getOriginStroke().getTotalDistance());
    }

    private void clearLassoPointAndPath() {
        mLassoHelper.clearLassoPointAndPath();
    }

    private void dispatchLassoMenuCancel(long downTime, int x, int y) {
        LogUtil.d(TAG, "showLassoMenu: dispatch cancel");
        MotionEvent cancelEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_CANCEL, x, y, 0);
        mContentView.dispatchTouchEvent(cancelEvent);
        cancelEvent.recycle();
    }

    private void showLassoMenuOnHandler(int x, int y) {
        int penType = mCurrentPen.getPenType();
        LogUtil.d(TAG, "showPasteMenu: x=" + x + ", y=" + y + ", cur pen=" + penType);
        long uptimeMillis = SystemClock.uptimeMillis();
        MotionEvent downEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_DOWN, x, y, 0);
        // A press inside the tape area shows no menu and leaves the pen type unchanged.
        if (mTapeHelper.isDownInTapeArea(downEvent)) {
            LogUtil.d(TAG, "showLassoMenu: down in tape area");
            downEvent.recycle();
            return;
        }
        downEvent.recycle();
        // 切换为类型8的笔前记录原笔型
        if (penType != 8) {
            mRealPenType = penType;
            mCurrentPen.setPenType(8);
        }
        mLassoHelper.showLassoMenu(x, y);
        // The cancel is posted to the main handler instead of being dispatched inline.
        if (mIsTouching) {
            // 正在触摸时分发取消事件，结束当前手势
            mMainHandler.post(() -> dispatchLassoMenuCancel(uptimeMillis, x, y));
        }
    }

    /**
     * The background region is cleared while dirtyRect is still in its incoming coordinates.
     * dirtyRect is then shifted in place by the visible rect's origin. The stroke bitmap is drawn
     * first and the tape bitmap second, so tape ends up on top.
     */
    private void updateVisibleBackground(RectF dirtyRect, RectF dstRect) {
        mBackgroundView.cropAndClearBitmap(dirtyRect);
        dirtyRect.offset(-mContentViewVisibleRect.left, -mContentViewVisibleRect.top);
        Rect optimumRect = MathUtil.getOptimumRect(dirtyRect);
        mBackgroundView.drawBitmapToBackground(mBitmapForDraw, optimumRect, dstRect, false, true);
        mBackgroundView.drawBitmapToBackground(mTapeHelper.getTapeBitmap(), optimumRect, dstRect, true, true);
    }

    static void callRealSave(DrawModule module, String path) {
        module.realSave(path);
    }

    static void callRealSetBaseLayer(DrawModule module, Bitmap bitmap) {
        module.realSetBaseLayer(bitmap);
    }

    static void callRealSetCanvasSize(DrawModule module, int width, int height, Rect rect) {
        module.realSetCanvasSize(width, height, rect);
    }

    static void callRealSetPen(DrawModule module, Pen pen) {
        module.realSetPen(pen);
    }

    /**
     * This fires once. While the listener is null the flag stays false, so a later call can still
     * deliver the result. The visible-rect check always runs on the main thread.
     */
    private void notifyPathLoaded(boolean isSuccess) {
        if (this.mHasInvokedPathLoaded) {
            return;
        }
        if (mDrawStatusListener == null) {
            return;
        }
        LogUtil.d(TAG, "notifyPathLoaded: " + isSuccess);
        mDrawStatusListener.onPathLoaded(isSuccess);
        this.mHasInvokedPathLoaded = true;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            checkVisibleRectChangedInternal();
        } else {
            mMainHandler.post(() -> checkVisibleRectChangedInternal());
        }
    }

    /**
     * A redo moves the step id from the redo stack to the undo stack.
     */
    private void notifyRedoStackChanged(BaseStep step) {
        if (null != mUndoRedoStackChangedListener) {
            long id = step.getStepId();
            mUndoRedoStackChangedListener.onRedoStackPopped(id);
            mUndoRedoStackChangedListener.onUndoStackAdded(id);
        }
    }

    private void notifyStepChanged(StepType type) {
        if (null != this.mDrawStatusListener) {
            this.mDrawStatusListener.onStepChanged(type);
        }
    }

    /**
     * An undo moves the step id from the undo stack to the redo stack.
     */
    private void notifyUndoStackChanged(BaseStep step) {
        if (null != mUndoRedoStackChangedListener) {
            long id = step.getStepId();
            mUndoRedoStackChangedListener.onUndoStackPopped(id);
            mUndoRedoStackChangedListener.onRedoStackAdded(id);
        }
    }

    /**
     * Does nothing when the DOWN was intercepted. The last stroke is removed only when a lasso pen
     * switch was recorded, or when a non-8 pen is mid-touch.
     */
    private void onCancel() {
        if (mIsLeach) {
            return;
        }
        LogUtil.d(TAG, "onCancel: strokes size=" + mCurStrokeList.size() + ", steps size=" + mUndoStepList.size());
        mDrawingStroke = null;
        mTouchPointList.clear();
        int currentPenType = mCurrentPen.getPenType();
        StylusUseTimeConfig.resetPenUseTime();

        // 移除本次手势添加的最后一笔
        if ((mRealPenType != -1 || (currentPenType != 8 && mIsTouching)) && !mCurStrokeList.isEmpty()) {
            LogUtil.d(TAG, "remove stroke");
            mCurStrokeList.remove(mCurStrokeList.size() - 1);
        }

        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        mMainHandler.sendEmptyMessage(MSG_CANCEL);
    }

    private void onDown(MotionEvent motionEvent) {
        int toolType = motionEvent.getToolType(motionEvent.getActionIndex());
        // Non-stylus input with handwriting disabled sets mIsLeach. MOVE, UP and cancel are then
        // ignored until the next DOWN.
        if (!(toolType == MotionEvent.TOOL_TYPE_STYLUS || isCanHandWriting())) {
            // 非手写笔且不允许手写时拦截DOWN事件，后续MOVE和UP事件也不处理
            LogUtil.d(TAG, "onDown: event type=" + toolType + ", enable Handwriting=" + mIsEnableHandWriting
                    + ", bluetoothPen connected=" + mIsBluetoothPenConnected);
            mIsLeach = true;
            return;
        }
        mIsLeach = false;
        Stroke stroke = new Stroke();
        stroke.setId(mStrokeIdBuilder.generateStrokeId());
        // Each stroke gets its own Pen instance built from the current pen.
        stroke.setPen(new Pen(mCurrentPen));

        // The base ratio is fixed onto the stroke at DOWN, so later changes do not affect strokes
        // already drawn.
        if (mLockPenSizeWhenScale) {
            stroke.setPenSizeRatio(mBasePenSizeScaleRatio);
        }
        //开始记录笔使用时时间
        if (mCurrentPen.getPenType() == 1) {
            StylusUseTimeConfig.setBallPointPenStartTime(System.currentTimeMillis());
        } else if (mCurrentPen.getPenType() == 2) {
            StylusUseTimeConfig.setFountainPenStartTime(System.currentTimeMillis());
        } else if (mCurrentPen.getPenType() == 4) {
            StylusUseTimeConfig.setPencilPenStartTime(System.currentTimeMillis());
        } else if (mCurrentPen.getPenType() == 5) {
            StylusUseTimeConfig.setWatercolorPenStartTime(System.currentTimeMillis());
        } else if (mCurrentPen.getPenType() == 3) {
            StylusUseTimeConfig.setMarkPenStartTime(System.currentTimeMillis());
        }
        Point pt = DoodleUtil.generatePoint(motionEvent);
        pt.setPressure(PressureUtil.processDownPressure(motionEvent.getPressure(),
                mCurrentPen.getPenType()));
        mTouchPointList.clear();
        mTouchPointList.add(pt);

        mDrawingStroke = stroke;
        mCurStrokeList.add(stroke);
        // 添加Velocity
        MotionEvent ev = MotionEvent.obtain(motionEvent.getDownTime(),
                motionEvent.getEventTime(),
                motionEvent.getAction(),
                motionEvent.getRawX(),
                motionEvent.getRawY(),
                motionEvent.getMetaState());
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        ev.recycle();

        // Reset so each marker stroke predicts its own rotation.
        mPredictRotation = 0.0f;

        invalidate();

        // The handler message carries a separate Point, not the instance stored in
        // mTouchPointList.
        Message message = Message.obtain();
        message.what = MSG_PREPARE_TOUCH_BITMAP;
        message.obj = new Point(pt);
        mMainHandler.sendMessage(message);
    }

    private void onMove(MotionEvent motionEvent) {
        if (mIsLeach) {
            return;
        }
        if (mDrawingStroke == null) {
            return;
        }
        Point pt = new Point();
        pt.setAction(2);
        pt.setType(motionEvent.getToolType(motionEvent.getActionIndex()));

        pt.setX(motionEvent.getX());
        pt.setY(motionEvent.getY());

        List<Point> rawPoints = mDrawingStroke.getPoints(true);
        // Falls back to the DOWN point's pressure while the stroke has no raw points yet.
        float lastPressure = rawPoints.isEmpty() ? mTouchPointList.get(0).getPressure() : rawPoints.get(rawPoints.size() - 1).getPressure();

        pt.setPressure(PressureUtil.processMovePressure(motionEvent.getPressure(),
                lastPressure, mCurrentPen.getPenType()));
        // 添加Velocity
        MotionEvent ev = MotionEvent.obtain(motionEvent.getDownTime(),
                motionEvent.getEventTime(),
                motionEvent.getAction(),
                motionEvent.getRawX(),
                motionEvent.getRawY(),
                motionEvent.getMetaState());
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        ev.recycle();
        // 1000 gives pixels per second. The speed is the vector length: vx 300 and vy 400 give
        // 500.
        mVelocityTracker.computeCurrentVelocity(1000);
        float vx = mVelocityTracker.getXVelocity();
        float vy = mVelocityTracker.getYVelocity();
        float Velocity = (float) Math.sqrt(vx * vx + vy * vy);
        pt.setVelocity(Velocity);
        //添加pt的tilt（倾斜度）
        MotionEvent.PointerCoords outPointerCoords = new MotionEvent.PointerCoords();
        motionEvent.getPointerCoords(motionEvent.getActionIndex(), outPointerCoords);
        // AXIS_TILT is in radians and is converted to degrees, so π/6 becomes 30.
        float tilt = (float) ((outPointerCoords.getAxisValue(MotionEvent.AXIS_TILT) * 180.0F) / Math.PI);
        if (motionEvent.getToolType(motionEvent.getActionIndex()) == MotionEvent.TOOL_TYPE_STYLUS) {
            pt.setTilt(tilt);
        } else {
            //非手写笔时使用固定的倾斜度60
            pt.setTilt(60f);
        }
        pt.setOrientation(motionEvent.getOrientation());
        pt.setTime(motionEvent.getEventTime());
        pt.setDegree(MathUtil.getRandomDegree());
        mTouchPointList.add(pt);

        // The previous point sits at size - 2 because the current point has just been added. The
        // index is floored at 0. p1 is the midpoint of the previous and current points: (10,20)
        // and (30,40) give (20,30). rawP1 keeps the real touch position.
        int lastPointIdx = Math.max(0, mTouchPointList.size() - 2);
        Point p0 = mTouchPointList.get(lastPointIdx);
        Point p1 = new Point(pt);


        p1.setX((pt.getX() + p0.getX()) / 2.0f);
        p1.setY((pt.getY() + p0.getY()) / 2.0f);

        p1.setDegree(MathUtil.getRandomDegree());
        Point rawP1 = new Point(pt);
        rawP1.setX(motionEvent.getX());
        rawP1.setY(motionEvent.getY());
        rawP1.setDegree(MathUtil.getRandomDegree());


        int penType = mDrawingStroke.getPen().getPenType();
        // 马克笔需要预测旋转角度
        if (mTouchPointList.size() >= 2 && mPredictRotation == 0f && penType == 3) {
            Point begin = mTouchPointList.get(0);
            Point end = mTouchPointList.get(mTouchPointList.size() - 1);
            mPredictRotation = DoodleUtil.calculateStrokeRotation(begin, end);
            mDrawingStroke.setRotation(mPredictRotation);
        }
        drawForMove(mTouchPointList, mDrawingStroke, p1, rawP1);
    }

    /**
     * Static bridge that forwards every argument unchanged.
     */
    public static void redrawWithParams(DrawModule module, boolean needClear, boolean needDrawTape, boolean needDrawStroke, OffscreenDrawResult outResult, Rect tmpRoiRect, int wantWidth, int wantHeight, boolean scaleRate, boolean smoothEdge, Bitmap tmpBitmap, List strokeList, RectF roiRectF, boolean needSetText, Path clipPath, int originRotation, boolean fitCenter, List justClip, boolean hasUpdate, List rectF, boolean hasSetNeedBlockStylusEvent){
        module.redrawPart(needClear, needDrawTape, needDrawStroke, outResult, tmpRoiRect, wantWidth, wantHeight, scaleRate, smoothEdge, tmpBitmap, strokeList, roiRectF, needSetText, clipPath, originRotation, fitCenter, justClip, hasUpdate, rectF, hasSetNeedBlockStylusEvent);
    }

    private void onUp(MotionEvent motionEvent) {
        if (mIsLeach) {
            return;
        }
        LogUtil.d(TAG, "onUp");
        // UP with no recorded points is ignored without cancelling.
        if (mTouchPointList.isEmpty()) {
            LogUtil.d(TAG, "onUp: touch point is empty");
            return;
        }
        // Without a drawing stroke the gesture is treated as cancelled.
        if (this.mDrawingStroke == null) {
            onCancel();
            return;
        }

        int toolType = motionEvent.getToolType(motionEvent.getActionIndex());
        boolean isStylusTool = toolType == MotionEvent.TOOL_TYPE_STYLUS;

        Stroke stroke = mDrawingStroke;
        // Clearing the field first makes any later MOVE for this gesture return early.
        mDrawingStroke = null;
        //结束记录笔使用时时间
        if (mCurrentPen.getPenType() == 1) {
            StylusUseTimeConfig.setBallPointPenEndTime(System.currentTimeMillis(), isStylusTool);
        } else if (mCurrentPen.getPenType() == 2) {
            StylusUseTimeConfig.setFountainPenEndTime(System.currentTimeMillis(), isStylusTool);
        } else if (mCurrentPen.getPenType() == 4) {
            StylusUseTimeConfig.setPencilPenEndTime(System.currentTimeMillis(), isStylusTool);
        } else if (mCurrentPen.getPenType() == 5) {
            StylusUseTimeConfig.setWatercolorPenEndTime(System.currentTimeMillis(), isStylusTool);
        } else if (mCurrentPen.getPenType() == 3) {
            StylusUseTimeConfig.setMarkPenEndTime(System.currentTimeMillis(), isStylusTool);
        }
        Point pt = new Point();
        pt.setAction(1);
        pt.setType(toolType);

        pt.setX(motionEvent.getX());
        pt.setY(motionEvent.getY());
        List<Point> rawPoints = stroke.getPoints(true);
        float lastPressure = rawPoints.isEmpty() ? mTouchPointList.get(0).getPressure() : rawPoints.get(rawPoints.size() - 1).getPressure();

        pt.setPressure(PressureUtil.processUpPressure(motionEvent.getPressure(),
                lastPressure, mCurrentPen.getPenType()));
        // A tap with no moves reuses the DOWN point's degree.
        if (mTouchPointList.size() == 1) {
            pt.setDegree(mTouchPointList.get(0).getDegree());
        }
        // 添加Velocity
        MotionEvent ev = MotionEvent.obtain(motionEvent.getDownTime(),
                motionEvent.getEventTime(),
                motionEvent.getAction(),
                motionEvent.getRawX(),
                motionEvent.getRawY(),
                motionEvent.getMetaState());
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        ev.recycle();
        mVelocityTracker.computeCurrentVelocity(1000);
        float vx = mVelocityTracker.getXVelocity();
        float vy = mVelocityTracker.getYVelocity();
        float Velocity = (float) Math.sqrt(vx * vx + vy * vy);
        pt.setVelocity(Velocity);
        // The tracker is released at the end of every stroke, so the next gesture obtains a new
        // one.
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        //添加pt的tilt（倾斜度）
        MotionEvent.PointerCoords outPointerCoords = new MotionEvent.PointerCoords();
        motionEvent.getPointerCoords(motionEvent.getActionIndex(), outPointerCoords);
        float tilt = (float) ((outPointerCoords.getAxisValue(MotionEvent.AXIS_TILT) * 180.0F) / Math.PI);
        if (motionEvent.getToolType(motionEvent.getActionIndex()) == MotionEvent.TOOL_TYPE_STYLUS) {
            pt.setTilt(tilt);
        } else {
            //非手写笔时使用固定的倾斜度60
            pt.setTilt(60f);
        }
        pt.setOrientation(motionEvent.getOrientation());
        pt.setTime(motionEvent.getEventTime());
        mTouchPointList.add(pt);

        // The colour is read now, so the posted task sees the pen colour at the moment the pen was
        // lifted.
        final int color = mCurrentPen.getPenColor();
        this.mMainHandler.post(() -> updateLastUsedColor(color));

        drawForUp(mTouchPointList, stroke);

        // Each finished stroke becomes its own step holding a one-element stroke list.
        DrawStep curStep = new DrawStep();
        List<Stroke> willSetToStep = new ArrayList<>();
        willSetToStep.add(stroke);
        curStep.setStrokeList(willSetToStep);
        addStepToUndoStepList(curStep, true);
    }

    /**
     * Blocks the caller until the posted main-thread task counts the latch down. Calling this on
     * the main looper would wait on a task that cannot run. On interruption it logs and returns
     * without waiting.
     */
    @SuppressLint("SecDev_Quality_DR_30")
    private void postClearCanvas() {
        LogUtil.d(TAG, "postClearCanvas");
        // A one-element array lets the posted lambda write a result.
        Boolean[] updated = new Boolean[1];
        CountDownLatch latch = new CountDownLatch(1);
        mMainHandler.post(() -> clearCanvasForPost(updated, latch));
        try {
            latch.await();
        } catch (Exception e) {
            LogUtil.d(TAG, "postClearCanvas: failed to await delete task");
        }
        LogUtil.d(TAG, "postClearCanvas: real execute end");
    }

    /**
     * Does nothing if either list is empty; null or empty regions are skipped. One id builder is
     * shared by all regions.
     */
    private void partRedrawBackground(List<RectF> regions, List<Stroke> sourceStrokeList, boolean redrawTape, boolean redrawBackground) {
        if (!regions.isEmpty() && !sourceStrokeList.isEmpty()) {
            LogUtil.d(TAG, "partRedrawBackground: areas size=" + regions.size());
            StrokeIdBuilder idBuilder = new StrokeIdBuilder();

            for (int i = 0; i < regions.size(); ++i) {
                RectF region = regions.get(i);
                if (region != null && !region.isEmpty()) {
                    float scale = getPenSizeScaleRatioForCanvas(mCurCanvasWidth);
                    List<Stroke> filteredList = DoodleUtil.filterRedrawStrokeList(
                            sourceStrokeList, idBuilder, region, scale);
                    mBackgroundView.partRedraw(region, filteredList, idBuilder, false, redrawTape, redrawBackground);
                }
            }

        }
    }

    private void prepareSurfaceViewRender() {
        mInkSurfaceView.commitMultiBufferedLayer();
        mCanvasView.invalidate();
        OneShotPreDrawListener.add(mCanvasView, this::showSurfaceViewForRender);
        float basePenScale = getPenSizeScaleRatioForCurrentPen(mCurCanvasWidth);
        float baseBrushScale = getPenSizeScaleRatioForCanvas(mCurCanvasWidth);
        // With size locked, the current-pen scale is used for both arguments. Otherwise the canvas
        // scale is passed first.
        mInkSurfaceView.prepareRender(mCurrentPen, mLockPenSizeWhenScale ? basePenScale : baseBrushScale,
                basePenScale, false);
    }

    private void prepareTouchBitmap(Point touchPoint) {
        if (!mEnableLocalRenderMode) {
            realResetOffscreenDraw(mCurCanvasWidth, mCurCanvasHeight);
            correctSurfaceViewSizeAndLocation(false);
        } else {
            realResetOffscreenDraw(mContentViewVisibleRect.width(), mContentViewVisibleRect.height());
        }
        mHasDrawnRealPoint = false;
        LogUtil.d(TAG, "prepareTouchBitmap: surface view size=" + mInkSurfaceView.getWidth() + " " + mInkSurfaceView.getHeight());
        // With an empty visible rect, the touch canvas and the frame-rate request are skipped,
        // though the offscreen has been reset.
        if (mContentViewVisibleRect.isEmpty()) {
            return;
        }
        // 重新生成mCanvasForTouch
        recreateBitmapForTouchIfNeed();
        if (mOffscreenForMainThread == null) {
            LogUtil.d(TAG, "prepareTouchBitmap: offscreen draw is null");
            return;
        }

        // This runs even when touchPoint is null, which only prepares the buffers.
        requestFrameRateHandle();
        if (touchPoint == null) {
            return;
        }
        // Pen type 3 gets no dot at touch down. Only the render target is prepared.
        if (mCurrentPen.getPenType() == 3) {
            if (mEnableFrontBuffer) {
                // The surface view is prepared only if more than 30 ms have passed since the last
                // on-screen timestamp. The flag records whether preparation happened for this
                // touch.
                if (System.currentTimeMillis() - mLastOnScreenTimeStamp > 30) {
                    prepareSurfaceViewRender();
                    mHasPreparedSurfaceViewRender = true;
                } else {
                    mHasPreparedSurfaceViewRender = false;
                }
            } else {
                mOffscreenForMainThread.clearScreen();
            }
            return;
        }

        List<Point> pointList = new ArrayList<>();
        pointList.add(touchPoint);
        // Two identical points make a zero-length segment, so a dot appears at touch down.
        pointList.add(new Point(touchPoint));

        if (mEnableFrontBuffer) {
            if (System.currentTimeMillis() - mLastOnScreenTimeStamp > 30) {
                prepareSurfaceViewRender();
                mHasPreparedSurfaceViewRender = true;
                renderFrontBufferedLayer(pointList, pointList, 0.0f);
            } else {
                mHasPreparedSurfaceViewRender = false;
            }
        } else {
            mOffscreenForMainThread.clearScreen();
            if (mEnableLocalRenderMode) {
                // In local render mode the offscreen is only visible-rect sized, so points are
                // shifted by the rect origin. Example: left=100, top=200 moves touch (150,260) to
                // (50,60).
                mOffscreenForMainThread.drawLines(ConvertUtil.convertToTouchPoint(pointList,
                        -mContentViewVisibleRect.left, -mContentViewVisibleRect.top), false,
                        -touchPoint.getX(), -touchPoint.getY(), true);
            } else {
                mOffscreenForMainThread.drawLines(ConvertUtil.convertToTouchPoint(pointList), false,
                        -touchPoint.getX(), -touchPoint.getY(), true);
            }
            Rect bitmapPos = mOffscreenForMainThread.getCachePosition();
            if (bitmapPos != null && !bitmapPos.isEmpty()) {
                Bitmap bm = mOffscreenForMainThread.getCacheBitmap();
                mCanvasForTouch.drawBitmap(bm, 0, 0, mCanvasPaint);
                bm.recycle();
            }

            // The offscreen is cleared both before and after drawing, so only the copy in
            // mCanvasForTouch keeps the dot.
            mOffscreenForMainThread.clearScreen();
            invalidate();
        }
    }

    private void processRedoStepByType(BaseStep step) {
        // Lookup uses the exact runtime class, so a subclass without its own entry falls to the
        // warning. The assistant is still notified either way.
        StepProcessor processor = stepProcessors.get(step.getClass());
        if (processor != null) {
            processor.processRedo(step);
        } else {
            LogUtil.w(TAG, "processUndoStepByType Unhandled step type: " + step.getClass().getSimpleName());
        }
        // Reading the field once into a local keeps the null check and the call on the same
        // object.
        ISmartAssistant smartAssistant = mSmartAssistant;
        if (smartAssistant != null) {
            smartAssistant.processRedoStep(step);
        }
    }

    private void processTouchEvent(MotionEvent event) {
        // -1 means no override, so the current pen's type is used.
        int penType = mRealPenType;
        if (penType == -1) {
            penType = mCurrentPen.getPenType();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsTouching = true;
                mDownEvent = null;
                if (mSettingPenType != -1) {
                    penType = mSettingPenType;
                }
                // A pending pen type applies to this one down only and is then reset to -1
                // (unset).
                mSettingPenType = -1;
                // Writing vibration applies only to a stylus (tool type 2) and only to these pen
                // types.
                if ((penType == 7 || penType == 6 || penType == 4 || penType == 2
                        || penType == 1) && mContext != null && event.getToolType(event.getActionIndex()) == MotionEvent.TOOL_TYPE_STYLUS) {
                    updateWritingVibratePenTypeIfNeed(ConvertUtil.convertToWritingVibrateWaveform(mCurrentPen.getPenType()));
                    VivoStylusGestureManager.getInstance(mContext).writingVibrate(true, Constants.STYLUS_WRITING_VIBRATE_TYPE.TYPE_2.ordinal());
                    LogUtil.i(TAG, "processTouchEvent: writingVibrate: true");
                }
                if (mSmartAssistant != null && mSmartAssistant.processDownEvent(event.getX(), event.getY())) {
                    // A non-null mDownEvent means the assistant claims this gesture. It stays set
                    // only while processMoveEvent keeps returning true.
                    mDownEvent = MotionEvent.obtain(event);
                }
                dispatchPenTouchDownEvent(penType, event);
                return;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (mSmartAssistant != null && mDownEvent != null) {
                    mDownEvent = null;
                    // 当智能助手表示处理完该事件时，抬起事件转为一个取消事件继续后续逻辑
                    mSmartAssistant.processUpOrCancelEvent(event.getX(), event.getY(), false);
                    // The smart assistant has already taken this gesture, so the up is turned into
                    // a cancel and dispatched again. mDownEvent is cleared first, so the cancel
                    // pass skips this branch and the assistant is not told twice. This changes the
                    // caller's event object.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    processTouchEvent(event);
                    return;
                }
                if (mContext != null && event.getToolType(event.getActionIndex()) == MotionEvent.TOOL_TYPE_STYLUS) {
                    VivoStylusGestureManager.getInstance(mContext).writingVibrate(false, Constants.STYLUS_WRITING_VIBRATE_TYPE.OFF.ordinal());
                    LogUtil.i(TAG, "processTouchEvent: writingVibrate: false");
                }
                if (penType == 7 || penType == 6) {
                    mEraserHelper.realEraser(event);
                    invalidate();
                } else if (penType == 8) {
                    mLassoHelper.onLassoUp(event);
                } else {
                    onUp(event);
                }
                mIsTouching = false;
                // A pen set during a stroke waits in mPenWaitingToSet and is applied here, after
                // up or cancel, so the stroke in progress keeps its pen.
                if (mPenWaitingToSet != null) {
                    realSetPen(mPenWaitingToSet);
                    mPenWaitingToSet = null;
                    return;
                }
                return;
            case MotionEvent.ACTION_MOVE:
                if (mSmartAssistant != null && mDownEvent != null) {
                    if (!mSmartAssistant.processMoveEvent(event.getX(), event.getY())) {
                        // Once the assistant stops accepting moves, the later up goes through the
                        // normal pen path and is not turned into a cancel.
                        mDownEvent = null;
                    }
                }
                if (penType == 7 || penType == 6) {
                    mEraserHelper.realEraser(event);
                    return;
                } else if (penType == 8) {
                    mLassoHelper.onLassoMove(event);
                    return;
                } else {
                    onMove(event);
                    return;
                }
            case MotionEvent.ACTION_CANCEL:
                LogUtil.d(TAG, "processTouchEvent: receive cancel");
                if (mSmartAssistant != null && mDownEvent != null) {
                    mDownEvent = null;
                    mSmartAssistant.processUpOrCancelEvent(event.getX(), event.getY(), true);
                }
                if (mContext != null && event.getToolType(event.getActionIndex()) == MotionEvent.TOOL_TYPE_STYLUS) {
                    VivoStylusGestureManager.getInstance(mContext).writingVibrate(false, Constants.STYLUS_WRITING_VIBRATE_TYPE.OFF.ordinal());
                    LogUtil.i(TAG, "processTouchEvent: writingVibrate: false");
                }
                if (penType == 7 || penType == 6) {
                    mEraserHelper.realEraser(event);
                    invalidate();
                } else {
                    onCancel();
                    if (mRealPenType == -1) {
                        mLassoHelper.onLassoCancel(event);
                    }
                }
                mIsTouching = false;
                if (mPenWaitingToSet != null) {
                    realSetPen(mPenWaitingToSet);
                    mPenWaitingToSet = null;
                    return;
                }
                return;
            case MotionEvent.ACTION_OUTSIDE:
            default:
                return;
            // A second pointer going down (ACTION_POINTER_DOWN) gets the same handling as the
            // first down.
            case MotionEvent.ACTION_POINTER_DOWN:
                mIsTouching = true;
                mDownEvent = null;
                if (mSettingPenType != -1) {
                    penType = mSettingPenType;
                }
                mSettingPenType = -1;
                if ((penType == 7 || penType == 6 || penType == 4 || penType == 2
                        || penType == 1) && mContext != null && event.getToolType(event.getActionIndex()) == MotionEvent.TOOL_TYPE_STYLUS) {
                    updateWritingVibratePenTypeIfNeed(ConvertUtil.convertToWritingVibrateWaveform(mCurrentPen.getPenType()));
                    VivoStylusGestureManager.getInstance(mContext).writingVibrate(true, Constants.STYLUS_WRITING_VIBRATE_TYPE.TYPE_2.ordinal());
                    LogUtil.i(TAG, "processTouchEvent: writingVibrate: true");
                }
                if (mSmartAssistant != null && mSmartAssistant.processDownEvent(event.getX(), event.getY())) {
                    mDownEvent = MotionEvent.obtain(event);
                }
                dispatchPenTouchDownEvent(penType, event);
                return;
        }
    }

    private void processUndoStepByType(BaseStep step) {
        StepProcessor processor = stepProcessors.get(step.getClass());
        if (processor != null) {
            processor.processUndo(step);
        } else {
            LogUtil.w(TAG, "processUndoStepByType Unhandled step type: " + step.getClass().getSimpleName());
        }
        ISmartAssistant smartAssistant = mSmartAssistant;
        if (smartAssistant != null) {
            smartAssistant.processUndoStep(step);
        }
    }

    static void stretchCanvasBottom(DrawModule module, int fromY, int expandHeight) {
        module.realStretchCanvasBottom(fromY, expandHeight);
    }

    static void stretchCanvasTop(DrawModule module, int curCanvasHeight, int stretchOffset) {
        module.realStretchCanvasTop(curCanvasHeight, stretchOffset);
    }

    private void realClearCanvas(boolean isFromLoad) {
        LogUtil.d(TAG, "realClearCanvas: strokes size=" + this.mCurStrokeList.size() + ", isFromLoad=" + isFromLoad);
        // mStrokesRectF is reset only while holding mLockForStrokesRect.
        synchronized (this.mLockForStrokesRect) {
            mStrokesRectF.setEmpty();
        }
        mTapeHelper.resetTapePath();
        mLassoHelper.clearLassoPointAndPath();
        if (mSmartAssistant != null) {
            mSmartAssistant.clear();
        }
        byte[] baseLayerData = mEraserHelper.getBaseLayer();
        boolean hasClearBaseLayer = mEraserHelper.hasClearBaseLayer();
        // The empty-list case is handled first. Otherwise the later check "all strokes cleared"
        // would hold trivially, with 0 == 0.
        if (mCurStrokeList.isEmpty()) {
            if (baseLayerData == null || hasClearBaseLayer) {
                postClearCanvas();
                return;
            } else {
                mEraserHelper.clearEraserUndoDataForBaseLayer();
                // Clearing during a load records no undo step. A delete step that holds only the
                // base-layer flag lets undo bring the base layer back.
                if (!isFromLoad) {
                    // 添加标记后的空撤销步骤
                    DeleteStep deleteStep = new DeleteStep();
                    deleteStep.setClearCanvas(true);
                    deleteStep.setHasBaseLayer(true);
                    addStepToUndoStepList(deleteStep, true);
                    LogUtil.d(TAG, "realClearCanvas: add empty delete step");
                }
                mEraserHelper.setHasClearBaseLayer(true);
                mEraserHelper.recycleBaseLayerBitmap();
                invalidate();
                // onStepChanged fires only when a step was added above.
                if (!isFromLoad) {
                    // 此时撤销一定存在
                    if (mDrawStatusListener != null) {
                        mDrawStatusListener.onStepChanged(StepType.NEW);
                    }
                }
                postClearCanvas();
                return;
            }
        }
        List<Long> ids = new ArrayList<>();
        int clearStroke = 0;
        // Strokes already cleared are counted, not re-recorded. Only live strokes go into the
        // delete step.
        for (int i = 0; i < mCurStrokeList.size(); i++) {
            Stroke stroke = mCurStrokeList.get(i);
            if (stroke.isCleared()) {
                clearStroke++;
            } else {
                stroke.setClearByDelete(true);
                ids.add(stroke.getId());
            }
        }
        // When every stroke is already cleared, nothing is recorded, so a repeated clear adds no
        // empty undo step.
        if (clearStroke == mCurStrokeList.size()) {
            LogUtil.d(TAG, "realClearCanvas: filter repeat clear canvas");
            postClearCanvas();
            return;
        }
        LogUtil.d(TAG, "realClearCanvas: delete strokes size=" + ids.size());
        if (!isFromLoad) {
            DeleteStep deleteStep2 = new DeleteStep();
            deleteStep2.setStrokeIdList(ids);
            deleteStep2.setClearCanvas(true);
            if (baseLayerData != null && !hasClearBaseLayer) {
                mEraserHelper.setHasClearBaseLayer(true);
            }
            addStepToUndoStepList(deleteStep2, true);
            LogUtil.d(TAG, "realClearCanvas: add delete step");
        }

        // This repeats the flag for the load path, where the block above was skipped.
        if (baseLayerData != null && !hasClearBaseLayer) {
            mEraserHelper.setHasClearBaseLayer(true);
        }

        mEraserHelper.clearEraserUndoDataForBaseLayer();
        mEraserHelper.recycleBaseLayerBitmap();
        mLassoHelper.getLassoStrokeIdList().clear();
        postClearCanvas();
    }

    private void realClearStep() {
        LogUtil.d(TAG, "realClearStep");
        mLassoHelper.clearLassoMode();
        clearUndoStepList();
        clearRedoStepList();
        mEraserHelper.clearEraserCurDataForBaseLayer();
        mEraserHelper.clearEraserUndoDataForBaseLayer();
        // History and eraser data are already dropped, so the current base-layer bitmap is
        // re-encoded as the new base layer.
        Bitmap newBitmap = mEraserHelper.getBaseLayerBitmap();
        if (mEraserHelper.getBaseLayer() != null && newBitmap != null) {
            mEraserHelper.realSetBaseLayer(BitmapUtil.bitmap2Bytes(newBitmap));
        }
        invalidate();
    }

    private void realDrawInVisibleAreaOnChildThread() {
        // When the visible rect has the canvas size, nothing lies outside it.
        if (mContentViewVisibleRect.width() == mCurCanvasWidth && mContentViewVisibleRect.height() == mCurCanvasHeight) {
            LogUtil.d(TAG, "realDrawInVisibleAreaOnChildThread: not need to draw");
            return;
        }
        // Only the newest stroke is checked.
        int size = mCurStrokeList.size() - 1;
        if (size < 0) {
            return;
        }
        Stroke stroke = mCurStrokeList.get(size);
        RectF originRect = DoodleUtil.getBoundOfStroke(stroke, DoodleUtil.getRedrawPenRadiusDirectly(stroke, getPenSizeScaleRatioForCurrentPen(mCurCanvasWidth)));
        // The float bound is truncated to int before the check, so edges are compared at
        // whole-pixel precision.
        if (mContentViewVisibleRect.contains((int) originRect.left, (int) originRect.top, (int) originRect.right, (int) originRect.bottom)) {
            LogUtil.d(TAG, "realDrawInVisibleAreaOnChildThread: contains rect");
            return;
        }
        List<RectF> rectList = new ArrayList<>();
        // The strips overlap at the corners. Example: canvas 1000x3000 with visible rect
        // (0,500,1000,2000) gives a zero-width left strip, top (0,0,1000,500), a zero-width right
        // strip and bottom (0,2000,1000,3000).
        rectList.add(new RectF(0.0f, 0.0f, mContentViewVisibleRect.left, mCurCanvasHeight));
        rectList.add(new RectF(0.0f, 0.0f, mCurCanvasWidth, mContentViewVisibleRect.top));
        rectList.add(new RectF(mContentViewVisibleRect.right, 0.0f, mCurCanvasWidth, mCurCanvasHeight));
        rectList.add(new RectF(0.0f, mContentViewVisibleRect.bottom, mCurCanvasWidth, mCurCanvasHeight));
        realDrawInVisibleRect(stroke, rectList, DoodleUtil.getRealPenRadius(stroke, getPenSizeScaleRatioForCurrentPen(mCurCanvasWidth)));
    }

    private void realDrawInVisibleBackground(List<Stroke> strokeList, boolean isForceRecycle) {
        LogUtil.d(TAG, "realDrawInVisibleBackground");
        RectF bound = DoodleUtil.getBoundOfStrokeList(strokeList, getPenSizeScaleRatioForCanvas(mCurCanvasWidth), true);
        ArrayList<RectF> rectList = new ArrayList<>();
        RectF leftBound = DoodleUtil.getFilterStrokeListBound(strokeList, mStrokeIdBuilder, new RectF(bound.left, bound.top, mContentViewVisibleRect.left, bound.bottom), getPenSizeScaleRatioForCanvas(mCurCanvasWidth));
        if (leftBound != null) {
            // The filter may widen the result past the visible edge, so that edge is snapped back
            // to keep the redraw off the visible area.
            leftBound.right = mContentViewVisibleRect.left;
        }
        // A null bound is still added, so the list keeps the order left, top, right, bottom.
        rectList.add(leftBound);
        // The four regions tile the bound minus the visible rect without overlap. Left spans the
        // full bound height. Top runs from the visible left edge to the bound's right edge. Right
        // runs from the visible top down. Bottom lies between the visible left and right edges.
        RectF topBound = DoodleUtil.getFilterStrokeListBound(strokeList, mStrokeIdBuilder, new RectF(mContentViewVisibleRect.left, bound.top, bound.right, mContentViewVisibleRect.top), getPenSizeScaleRatioForCanvas(mCurCanvasWidth));
        if (topBound != null) {
            topBound.bottom = mContentViewVisibleRect.top;
        }
        rectList.add(topBound);
        RectF rightBound = DoodleUtil.getFilterStrokeListBound(strokeList, mStrokeIdBuilder, new RectF(mContentViewVisibleRect.right, mContentViewVisibleRect.top, bound.right, bound.bottom), getPenSizeScaleRatioForCanvas(mCurCanvasWidth));
        if (rightBound != null) {
            rightBound.left = mContentViewVisibleRect.right;
        }
        rectList.add(rightBound);
        RectF bottomBound = DoodleUtil.getFilterStrokeListBound(strokeList, mStrokeIdBuilder, new RectF(mContentViewVisibleRect.left, mContentViewVisibleRect.bottom, mContentViewVisibleRect.right, bound.bottom), getPenSizeScaleRatioForCanvas(mCurCanvasWidth));
        if (bottomBound != null) {
            bottomBound.top = mContentViewVisibleRect.bottom;
        }
        rectList.add(bottomBound);
        partRedrawBackground(rectList, strokeList, isForceRecycle, true);
    }

    // Draws the parts of the stroke that cross each of the given rects offscreen and hands the result to the main thread.
    private void realDrawInVisibleRect(Stroke stroke, List<RectF> rectList, float tolerance) {
        if (rectList == null || rectList.isEmpty()) {
            return;
        }
        for (int i = 0; i < rectList.size(); i++) {
            RectF rectF = rectList.get(i);
            // Null or empty rects are skipped without ending the loop.
            if (rectF == null || rectF.isEmpty()) {
                continue;
            }
            List<Float> intersections = DoodleUtil.findIntersections(stroke, rectF, tolerance);
            // A rect that the stroke does not cross has nothing to draw.
            if (intersections.isEmpty()) {
                continue;
            }
            SplitStroke splitStroke = DoodleUtil.getSplitStroke(stroke, intersections, mStrokeIdBuilder);
            // Rounds outward so pixels that are only partly covered still get drawn. For example,
            // left 10.4 and right 20.2 become 10 and 21.
            Rect rect = new Rect((int) Math.floor(rectF.left), (int) Math.floor(rectF.top),
                    (int) Math.ceil(rectF.right), (int) Math.ceil(rectF.bottom));
            OffscreenDrawResult result = drawStrokeListUseOffscreen(mCurCanvasWidth, mCurCanvasHeight,
                    new Rect(mContentViewVisibleRect), splitStroke.getRemoveStrokeList(), rect, false, false, false);
            if (result != null) {
                // A null result posts nothing. Each rect that draws something posts its own
                // result.
                mMainHandler.post(() -> drawOffscreenResultInVisibleRect(result));
            }
        }
    }

    private void realLoad(String path, TapeState state) {
        // Reset at the start of every load, including loads that fail early.
        mHasInvokedPathLoaded = false;
        LogUtil.d(TAG, "realLoad: path=" + path + ", tapeState=" + state);
        mCanvasTargetPath = path;
        // An empty path, or a container that fails to load, clears the canvas and reports the load
        // as failed.
        if (path == null || path.isEmpty()) {
            LogUtil.d(TAG, "realLoad: path loaded error");
            realClearCanvas(true);
            finishToLoad(false);
            return;
        }

        StrokesContainer container = StrokesContainerUtil.loadData(path);
        if (container == null) {
            LogUtil.d(TAG, "realLoad: path loaded error, container is null");
            realClearCanvas(true);
            finishToLoad(false);
            return;
        }
        if (mEnableLocalRenderMode) {
            mMainHandler.post(() -> clearBackgroundForLoad());
        }
        List<Stroke> strokeList = container.getStrokeList();
        // A null stroke list is only logged. The load continues with an empty stroke list.
        if (strokeList == null) {
            LogUtil.d(TAG, "realLoad: path loaded error, stroke is null");
        } else {
            LogUtil.d(TAG, "realLoad: path loaded success, stroke size=" + strokeList.size());
        }
        DoodleUtil.correctStrokeIdIfNeed(strokeList);
        // The canvas is cleared before the stroke list is replaced, so strokes from the previous
        // document are not redrawn.
        realClearCanvas(true);
        mCurStrokeList.clear();
        if (strokeList != null) {
            mCurStrokeList.addAll(strokeList);
        }
        DoodleUtil.modifyTapeStateIfNeed(mCurStrokeList, state);
        // Undo and redo steps from the previous document are discarded.
        clearUndoStepList();
        clearRedoStepList();
        // Resets all eraser base layer state. The values for the new document are applied
        // afterwards, so this reset must come first.
        mEraserHelper.clearEraserCurDataForBaseLayer();
        mEraserHelper.clearEraserUndoDataForBaseLayer();
        mEraserHelper.setHasClearBaseLayer(false);
        mEraserHelper.recycleBaseLayerBitmap();
        mEraserHelper.clearBaseLayerBytes();
        mEraserHelper.setTopOfBaseLayer(0.0F);
        mLassoHelper.resetLasso();
        mLassoHelper.clearCopiedLassoData();
        mMainHandler.post(() -> dismissPopupWindowsForLoad());
        if (mSmartAssistant != null) {
            mSmartAssistant.load(path);
        }

        int canvasWidth = container.getCanvasWidth();
        byte[] baseLayer = container.getBaseLayer();
        // New stroke ids continue from the saved value, so they do not collide with the ids of the
        // loaded strokes.
        mStrokeIdBuilder.setStrokeIdInitialValue(container.getStrokeId());
        LogUtil.d(TAG, "realLoad: path=" + path + ", canvas width=" + canvasWidth + ", stroke size="
                + mCurStrokeList.size() + ", baseLayer bytes=" + (baseLayer != null ? baseLayer.length : 0));
        mEraserHelper.setTopOfBaseLayer(container.getTopOfBaseLayer());
        mCanvasWidthForSave = canvasWidth;
        // The canvas size is known, so the base layer and strokes can be scaled and drawn right
        // away.
        if (mCurCanvasWidth != -1) {
            mEraserHelper.realSetBaseLayer(baseLayer);
            Bitmap bitmap = BitmapUtil.bytes2Bitmap(baseLayer);
            if (bitmap != null) {
                LogUtil.d(TAG, "load stroke container 1 : " + bitmap.getWidth() + ", " + bitmap.getHeight());
                // Scales from the saved width to the current width. For example, a canvas saved at
                // 1440 and shown at 1080 gives a scale of 0.75.
                float scale = mCurCanvasWidth * 1.0F / canvasWidth;
                Bitmap scaledBitmap = BitmapUtil.scaleBitmap(bitmap, scale, scale);
                // The original bitmap is recycled only when scaling produced a different bitmap.
                if (!bitmap.equals(scaledBitmap)) {
                    bitmap.recycle();
                }
                mEraserHelper.recreateBaseLayerBitmap(scaledBitmap);
            } else {
                LogUtil.d(TAG, "realLoad: base layer bitmap is null");
            }
            scaleStrokeIfNeed(canvasWidth, mCurCanvasWidth);
            if (mEnableLocalRenderMode) {
                mBackgroundView.partRedraw(mStrokesRectF, getCurAndFormulaStrokes(), mStrokeIdBuilder, true, false,
                        true);
                // The background view redraws the whole stroke area, but the foreground redraws
                // only the part that is visible.
                RectF visibleStrokesRect = MathUtil.intersection(mStrokesRectF, new RectF(mContentViewVisibleRect));
                partRedraw(mCurCanvasWidth, mCurCanvasHeight, new Rect(mContentViewVisibleRect), visibleStrokesRect,
                        true, false, false, true, false, false, false);
            } else {
                redraw(mCurCanvasWidth, mCurCanvasHeight, new Rect(mContentViewVisibleRect), false, false, true, null);
            }
            LogUtil.d(TAG, "realLoad: path loaded=true");
        } else {
            // The base layer is decoded at its saved size because the scale cannot be computed
            // yet.
            mEraserHelper.realSetBaseLayer(container.getBaseLayer());
            Bitmap bitmap = BitmapUtil.bytes2Bitmap(container.getBaseLayer());
            if (bitmap != null) {
                LogUtil.d(TAG, "load stroke container 2 : " + bitmap.getWidth() + ", " + bitmap.getHeight());
                mEraserHelper.recreateBaseLayerBitmap(bitmap);
            }
            // The canvas size is not known yet, so the redraw waits for it.
            LogUtil.d(TAG, "realLoad: waiting for redraw, canvas width=" + canvasWidth);
            mCanvasWidthWaitingForRedraw = canvasWidth;
        }
        if (mSmartAssistant != null) {
            mSmartAssistant.loadSpellCheckResult(path);
        }
        finishToLoad(true);
    }

    private void realRedo() {
        LogUtil.d(TAG, "realRedo: redo steps size=" + mRedoStepList.size());
        // Any lasso selection is cleared before the step is applied.
        mLassoHelper.clearLassoMode();
        BaseStep step;
        synchronized (mLockForRedoStack) {
            // With an empty redo stack, nothing is notified and no listener is called.
            if (mRedoStepList.isEmpty()) {
                return;
            }
            step = mRedoStepList.remove(mRedoStepList.size() - 1);
        }
        notifyRedoStackChanged(step);
        synchronized (mLockForUndoStack) {
            // The redone step moves onto the undo stack, so it can be undone again.
            mUndoStepList.add(step);
        }
        processRedoStepByType(step);
        updateStrokesRect();
        notifyStepChanged(StepType.REDO);
        boolean empty;
        // The listener fires only when this redo used up the last redo step.
        synchronized (mLockForRedoStack) {
            empty = mRedoStepList.isEmpty();
        }
        if (empty && mUndoRedoStackChangedListener != null) {
            mUndoRedoStackChangedListener.onRedoStackCleared();
        }
    }

    private void realReleaseFromDrawThread() {
        LogUtil.d(TAG, "realReleaseFromDrawThread");
        mLassoHelper.releaseFromDrawThread();
        mEraserHelper.releaseFromDrawThread();
        mShapeHelper.releaseFromDrawThread();
        mChangeColorHelper.releaseFromDrawThread();
        mBeautifyHelper.releaseFromDrawThread();
        mExportHelper.releaseFromDrawThread();
        mTapeHelper.releaseFromDrawThread();

        clearUndoStepList();
        clearRedoStepList();
        mCurStrokeList.clear();
        mTouchPointList.clear();
        // Only the child-thread offscreen is released here. The main-thread and prediction
        // offscreens are released in realReleaseFromMainThread.
        if (mOffscreenForChildThread != null) {
            mOffscreenForChildThread.release();
            mOffscreenForChildThread = null;
        }

        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }

        if (mDrawThread != null) {
            mDrawThread.quit();
            mDrawThread = null;
        }

        if (mDrawHandler != null) {
            // A null token removes every pending callback and message.
            mDrawHandler.removeCallbacksAndMessages(null);
            mDrawHandler = null;
        }
    }

    @SuppressLint("WrongConstant")
    private void realReleaseFromMainThread() {
        LogUtil.d(TAG, "realReleaseFromMainThread");
        mLassoHelper.releaseFromMainThread();
        mEraserHelper.releaseFromMainThread();
        mShapeHelper.releaseFromMainThread();
        mChangeColorHelper.releaseFromMainThread();
        mBeautifyHelper.releaseFromMainThread();
        mTapeHelper.releaseFromMainThread();
        mDrawModuleCallback = null;
        mUndoRedoStackChangedListener = null;

        // The isRecycled check avoids recycling the same bitmap twice.
        if (mBitmapForDraw != null && !mBitmapForDraw.isRecycled()) {
            mBitmapForDraw.recycle();
        }
        mBitmapForDraw = null;
        mCanvasForDraw = null;

        if (mBitmapForTouch != null && !mBitmapForTouch.isRecycled()) {
            mBitmapForTouch.recycle();
        }
        mBitmapForTouch = null;
        mCanvasForTouch = null;

        if (mBitmapForPredict != null && !mBitmapForPredict.isRecycled()) {
            mBitmapForPredict.recycle();
        }
        mBitmapForPredict = null;
        mCanvasForPredict = null;

        if (mBitmapForTransition != null && !mBitmapForTransition.isRecycled()) {
            mBitmapForTransition.recycle();
        }
        mBitmapForTransition = null;

        if (mOffscreenForMainThread != null) {
            mOffscreenForMainThread.release();
            mOffscreenForMainThread = null;
        }

        if (mOffscreenForPredict != null) {
            mOffscreenForPredict.release();
            mOffscreenForPredict = null;
        }

        mBackgroundView.releaseFromMainThread();
        // Drops pending main-thread posts, such as draw results from the draw thread, so they do
        // not run after release.
        mMainHandler.removeCallbacksAndMessages(null);

        // The gesture callback is unregistered only when the context is that specific activity.
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (activity.getComponentName() != null && "com.vivo.penwrite.ui.HapticFeedbackActivity".equals(
                    activity.getComponentName().getClassName())) {
                VivoStylusGestureManager.getInstance(mContext).unregisterGestureCallback(this);
            }
        }

        // -1 means no writing vibration waveform was set. Otherwise the setting is written back to
        // -1 and its observers are notified.
        if (mTargetWritingVibrateWaveform != -1) {
            ContentResolver contentResolver = mContext.getContentResolver();
            Settings.Secure.putInt(contentResolver, "writing_vibrate_pen_type", -1);
            contentResolver.notifyChange(Settings.Secure.getUriFor("writing_vibrate_pen_type"), null, 32768);
        }

        VivoStylusGestureManager.getInstance(mContext).unregisterServiceConnectionCallback(mServiceConnectionCallback);
        VivoStylusGestureManager.getInstance(mContext).unregisterPenConnectionCallback(mPenConnectionCallback);
        if (mSmartAssistant != null) {
            mSmartAssistant.release();
            mSmartAssistant = null;
        }
    }

    private void realResetOffscreenDraw(int width, int height) {
        // Negative sizes are ignored. A size of zero still goes through.
        if (width < 0 || height < 0) {
            return;
        }

        // The main-thread buffer is recreated only when its size changes. The paint and scale are
        // reapplied on every call.
        if (mOffscreenForMainThread == null || mOffscreenForMainThread.getBufferWidth() != width || mOffscreenForMainThread.getBufferHeight() != height) {
            LogUtil.d(TAG, "realResetOffscreenDraw: width=" + width + ", height=" + height);
            if (mOffscreenForMainThread != null) {
                mOffscreenForMainThread.release();
            }
            mOffscreenForMainThread = new OffscreenDraw(width, height);
        }
        TextureUtil.setOffscreenDrawPaint(mContext, mOffscreenForMainThread, mCurrentPen, getPenSizeScaleRatioForCurrentPen(mCurCanvasWidth));
        // When pen size is locked during scaling, the canvas scale ratio is not applied.
        if (!mLockPenSizeWhenScale) {
            mOffscreenForMainThread.setScale(getPenSizeScaleRatioForCanvas(mCurCanvasWidth));
        }
        if (!mEnableFrontBuffer) {
            if (mOffscreenForPredict == null || mOffscreenForPredict.getBufferWidth() != width || mOffscreenForPredict.getBufferHeight() != height) {
                if (mOffscreenForPredict != null) {
                    mOffscreenForPredict.release();
                }
                // The prediction buffer always has a fixed 600 by 600 size, whatever the canvas
                // size is.
                mOffscreenForPredict = new OffscreenDraw(PREDICT_BITMAP_SIZE, PREDICT_BITMAP_SIZE);
            }
            // Uses a copy, so the prediction color does not change the current pen.
            Pen pen = new Pen(mCurrentPen);
            if (mShowPredict) {
                pen.setPenColor(mPredictColor);
            }
            TextureUtil.setOffscreenDrawPaint(mContext, mOffscreenForPredict, pen, getPenSizeScaleRatioForCurrentPen(mCurCanvasWidth));
            if (!mLockPenSizeWhenScale) {
                mOffscreenForPredict.setScale(getPenSizeScaleRatioForCanvas(mCurCanvasWidth));
            }
        }
    }

    /**
     * Answers onSave(false) for a null or empty path. Outside the "com.vivo.penkit" package, once
     * a target path is recorded, any other path is refused. The first path that passes these
     * checks becomes the target.
     */
    private void realSave(String path) {
        LogUtil.d(TAG, "realSave: path=" + path);
        if (null == path || "".equals(path)) {
            if (mDrawStatusListener != null) {
                mDrawStatusListener.onSave(false, path);
            }
            return;
        }
        if (!"com.vivo.penkit".equals(mContext.getPackageName()) && mCanvasTargetPath != null && !path.equals(mCanvasTargetPath)) {
            LogUtil.d(TAG, "realSave: not target save path");
            if (mDrawStatusListener != null) {
                mDrawStatusListener.onSave(false, path);
            }
            return;
        }
        mCanvasTargetPath = path;
        List<Stroke> strokeList = new ArrayList<>();
        //跳过已清除的笔画，其余笔画简化绘制点并更新边界
        for (Stroke stroke : mCurStrokeList) {
            if (stroke.isClearByFormulaAnim()) {
                stroke.setClearByFormulaAnim(false);
            }
            if (stroke.isCleared()) {
                continue;
            }
            List<Point> list = stroke.getPoints(false);

            boolean isETypePen = stroke.getPen().getPenType() == 2;
            //将储存时绘制点间距更改为0.1，并简化绘制点
            float pointInterval = 0.1f;
            float pointDistance = isETypePen ? 0.003f : 0.01f;
            float pointAngle = isETypePen ? 0.05f : 0f;
            list = DouglasPeuckerSimplifier.INSTANCE.simplifyIterative(list, pointInterval, pointDistance, pointAngle);
            stroke.setPoints(list);

            // The bound is recomputed from the simplified points with the pen radius scaled for
            // the current canvas width, so the saved bound matches the saved points.
            float scaleRatio = getPenSizeScaleRatioForCurrentPen(mCurCanvasWidth);
            RectF rectF = DoodleUtil.getBoundOfStroke(stroke, DoodleUtil.getRedrawPenRadius(stroke, scaleRatio));
            stroke.setBound(rectF);
            strokeList.add(stroke);
        }
        // Holding the base layer lock keeps the bitmap bytes and getTopOfBaseLayer() from one
        // consistent state while the eraser may be changing them.
        synchronized (mEraserHelper.getLockForBaseLayer()) {
            // 保存的画布宽度：优先使用保存宽度，其次为等待重绘的宽度，最后为当前画布宽度
            int canvasWidth = mCanvasWidthForSave == 0 ? (mCanvasWidthWaitingForRedraw == -1 ? mCurCanvasWidth : mCanvasWidthWaitingForRedraw) : mCanvasWidthForSave;
            final StrokesContainer outStrokesContainer = new StrokesContainer(strokeList, canvasWidth, mStrokeIdBuilder.generateStrokeId(), BitmapUtil.bitmap2Bytes(mEraserHelper.getBaseLayerBitmap()), mEraserHelper.getTopOfBaseLayer());
            boolean success = false;
            try {
                File file = new File(path);
                File parentFile = file.getParentFile();
                if (parentFile != null && !parentFile.exists()) {
                    parentFile.mkdirs();
                }
                // 先保存到临时文件
                String tempFilePath = file.getAbsolutePath() + "_temp.doodle";
                LogUtil.d(TAG, "realSave: temp path=" + tempFilePath);
                File tempFile = new File(tempFilePath);
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                if (tempFile.createNewFile()) {
                    boolean saveResult = StrokesContainerUtil.saveData(tempFilePath, outStrokesContainer);
                    LogUtil.d(TAG, "realSave: save temp file result=" + saveResult);
                    if (saveResult && tempFile.exists()) {
                        boolean renameResult = tempFile.renameTo(file);
                        LogUtil.d(TAG, "realSave: rename temp file result=" + renameResult);
                        // A failed rename leaves the old file at path untouched and removes the
                        // side file; success stays false.
                        if (!renameResult) {
                            tempFile.delete();
                        } else {
                            success = true;
                        }
                    } else {
                        LogUtil.e(TAG, "realSave: temp file is not exists");
                    }
                } else {
                    LogUtil.e(TAG, "realSave: error to create new file");
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "realSave: error to save, msg=" + e.getMessage());
            }
            LogUtil.d(TAG, "realSave: path=" + path + ", result=" + success + ", canvas width=" + mCurCanvasWidth + ", canvas width for save=" + mCanvasWidthForSave + ", canvas width waiting for redraw=" + mCanvasWidthWaitingForRedraw + ", stroke size=" + strokeList.size());
            if (mSmartAssistant != null) {
                mSmartAssistant.save(path);
            }
            if (mDrawStatusListener != null) {
                mDrawStatusListener.onSave(success, path);
            }
        }
    }

    /**
     * The base layer replaces all current data. The passed bitmap is recycled after being turned
     * into bytes, so the caller must not use it afterwards.
     */
    private void realSetBaseLayer(final Bitmap baseLayerBitmap) {
        clearAllData();
        byte[] baseLayerBytes = BitmapUtil.bitmap2Bytes(baseLayerBitmap);
        baseLayerBitmap.recycle();
        mEraserHelper.realSetBaseLayer(baseLayerBytes);
        LogUtil.d(TAG, "realSetBaseLayer: cur canvas width=" + mContentView.getWidth());
        // With a width of 0 the bytes are kept, but nothing is drawn, invalidated or reported as a
        // new step.
        if (mContentView.getWidth() != 0) {
            mEraserHelper.drawBaseLayerEraser(mContentView.getWidth());
            mMainHandler.post(this::invalidate);
            if (mDrawStatusListener != null) {
                mDrawStatusListener.onStepChanged(StepType.NEW);
            }
        }
    }

    private void realSetCanvasSize(int w, int h, Rect visibleRect) {
        LogUtil.d(TAG, "realSetCanvasSize: canvas width for redraw=" + mCanvasWidthWaitingForRedraw);
        mCanvasInfo.setCanvasWidth(w);
        mCanvasInfo.setCanvasHeight(h);
        // Strokes are scaled from the width they were last laid out for, either the pending redraw
        // width or the current width. This must run before mCurCanvasWidth is overwritten below.
        if (mCanvasWidthWaitingForRedraw != -1) {
            scaleStrokeIfNeed(mCanvasWidthWaitingForRedraw, w);
        } else {
            scaleStrokeIfNeed(mCurCanvasWidth, w);
        }
        if (mSmartAssistant != null) {
            mSmartAssistant.setCanvasSize(w, h);
        }
        int oldCanvasWidth = mCurCanvasWidth;
        mCurCanvasWidth = w;
        mCurCanvasHeight = h;
        // The offscreen surface was sized for the old canvas, so it is dropped and rebuilt later.
        if (mOffscreenForChildThread != null) {
            mOffscreenForChildThread.release();
            mOffscreenForChildThread = null;
        }
        LogUtil.d(TAG, "realSetCanvasSize: mEnableLocalRenderMode=" + mEnableLocalRenderMode + ", originCanvasWidth=" + oldCanvasWidth + ", has setCanvasSize msg=" + mDrawHandler.hasMessages(MSG_SET_CANVAS_SIZE) + ", mCountOfSetCanvasSize=" + mCountOfSetCanvasSize);
        // 256：设置画布尺寸的消息
        if (mDrawHandler.hasMessages(MSG_SET_CANVAS_SIZE)) {
            mCountOfSetCanvasSize--;
        } else if (mEnableLocalRenderMode) {
            mBackgroundView.partRedraw(mStrokesRectF, getCurAndFormulaStrokes(), mStrokeIdBuilder, true, false, false);
            RectF redrawRectF = new RectF(visibleRect);
            partRedraw(w, h, visibleRect, redrawRectF, true, true, true, false, false, false, false);
        } else {
            redraw(w, h, visibleRect, false, true, false, null);
        }
        // Cleared only after the redraw, so the scaling above and the save width in realSave use
        // it until then.
        if (mCanvasWidthWaitingForRedraw != -1) {
            mCanvasWidthWaitingForRedraw = -1;
            LogUtil.d(TAG, "realSetCanvasSize: waiting for redraw finished");
        }
        // The first size change after a load reports the path as loaded.
        if (!mHasInvokedPathLoaded) {
            LogUtil.d(TAG, "realSetCanvasSize: path loaded: " + true);
            notifyPathLoaded(true);
        }
        LogUtil.d(TAG, "realSetCanvasSize: set canvas size finished");
    }

    private void realSetPen(Pen pen) {
        // A pen change during a touch is kept in mPenWaitingToSet instead of switching pens
        // mid-stroke.
        if (mIsTouching) {
            LogUtil.d(TAG, "realSetPen: is touching, so return");
            mPenWaitingToSet = pen;
            return;
        }
        LogUtil.d(TAG, "realSetPen: pen=" + pen);
        mRealPenType = -1;
        // Fields are copied into the existing mCurrentPen rather than replacing the reference, so
        // holders of mCurrentPen see the new values.
        mPaintForOffscreenDraw.setXfermode(mSrcMode);
        mCurrentPen.setPenType(pen.getPenType());
        mCurrentPen.setTextureId(pen.getTextureId());
        mCurrentPen.setPenSize(pen.getPenSize());
        mCurrentPen.setPenColor(pen.getPenColor());
        mCurrentPen.setPenAlpha(pen.getPenAlpha());
        mDrawStatusListener.onPenChange(pen.getPenType());
        // 8：套索笔类型
        if (pen.getPenType() != 8) {
            mLassoHelper.clearLassoMode();
        }
        // Clears the pending pen type once the pen has been applied.
        mSettingPenType = -1;
        updateWritingVibratePenTypeIfNeed(ConvertUtil.convertToWritingVibrateWaveform(mCurrentPen.getPenType()));
    }

    private void realStretchCanvasBottom(int fromY, int expandHeight) {
        LogUtil.d(TAG, "realStretchCanvasBottom: originHeight=" + fromY + ", bottomOffset=" + expandHeight);
        RectF redrawRectF;
        // A negative expandHeight shrinks the canvas; the rect is ordered so top stays below
        // bottom. For example, fromY 2000 and expandHeight -300 give 1700 to 2000.
        if (expandHeight < 0) {
            redrawRectF = new RectF(0, fromY + expandHeight, mCurCanvasWidth, fromY);
        } else {
            redrawRectF = new RectF(0, fromY, mCurCanvasWidth, fromY + expandHeight);
        }
        if (mOffscreenForChildThread != null) {
            mOffscreenForChildThread.release();
            mOffscreenForChildThread = null;
        }
        mCanvasInfo.setCanvasHeight(fromY + expandHeight);
        if (mSmartAssistant != null) {
            mSmartAssistant.setCanvasSize(mCurCanvasWidth, fromY + expandHeight);
        }
        // 拉伸画布底部，如果处于选区调整模式，则更新选区范围
        if (mLassoHelper.isAdjustSizeMode()) {
            mLassoHelper.updateFrameView(-1, -1);
        }
        // With a negative expandHeight this rect is empty, so the background part redraw is
        // skipped.
        RectF baseLayerRectF = new RectF(0, mContentViewVisibleRect.bottom, mCurCanvasWidth, mContentViewVisibleRect.bottom + expandHeight);
        if (mEnableLocalRenderMode) {
            if (!baseLayerRectF.isEmpty()) {
                RectF redrawRenderRect = MathUtil.intersection(baseLayerRectF, mStrokesRectF);
                List<Stroke> redrawStrokeList = DoodleUtil.filterRedrawStrokeList(getCurAndFormulaStrokes(), mStrokeIdBuilder, redrawRenderRect, getPenSizeScaleRatioForCanvas(mCurCanvasWidth));
                mBackgroundView.partRedraw(redrawRenderRect, redrawStrokeList, mStrokeIdBuilder, false, false, true);
            }
        }
        // Before the path has been reported as loaded, a full redraw of the visible area is done
        // instead of a part redraw, then loading is reported.
        if (!mHasInvokedPathLoaded) {
            LogUtil.d(TAG, "realStretchCanvasBottom: redraw and load path success");
            redraw(mCurCanvasWidth, mCurCanvasHeight, new Rect(mContentViewVisibleRect), false, false, true, null);
            notifyPathLoaded(true);
            return;
        }
        // Lasso-selected strokes are passed separately so they are handled apart from the other
        // strokes in the stretched band.
        List<Stroke> resultList = DoodleUtil.getRedrawStrokeList(redrawRectF, mCurStrokeList, mLassoHelper.getLassoStrokeIdList(), mStrokeIdBuilder, getPenSizeScaleRatioForCanvas(mCurCanvasWidth));
        //把公式笔画一起绘制
        if (mSmartAssistant != null) {
            List<Stroke> formulaStrokeList = mSmartAssistant.getAllEquationResultStrokeList();
            resultList.addAll(DoodleUtil.getRedrawStrokeList(redrawRectF, formulaStrokeList, null, mStrokeIdBuilder, getPenSizeScaleRatioForCanvas(mCurCanvasWidth)));
        }
        LogUtil.d(TAG, "realStretchCanvasBottom: redraw stroke list size=" + resultList.size());
        // Nothing drawn in the stretched band means nothing to redraw.
        if (resultList.isEmpty()) {
            return;
        }

        LogUtil.d(TAG, "realStretchCanvasBottom: need part redraw, rectF=" + redrawRectF);

        // The redraw covers the visible area but is clipped to the stretched band only.
        Path clipPath = new Path();
        clipPath.addRect(redrawRectF, Path.Direction.CCW);

        boolean lassoIsInRedrawRect = false;
        Rect redrawRect = new Rect(mContentViewVisibleRect);
        redraw(mCurCanvasWidth, mCurCanvasHeight, redrawRect, resultList, clipPath, false, 0, true, true, false, false, lassoIsInRedrawRect, false, false);
    }

    /**
     * Shifts everything down by stretchOffset when the canvas grows at the top, so content keeps
     * its place relative to the new top edge. For example, a height of 2000 stretched by 300
     * becomes 2300.
     */
    private void realStretchCanvasTop(int curCanvasHeight, int stretchOffset) {
        LogUtil.d(TAG, "realStretchCanvasTop: origin height=" + curCanvasHeight + ", top offset=" + stretchOffset);
        for (Stroke stroke : getCurAndFormulaStrokes()) {
            ExtendUtil.offset(stroke, 0, stretchOffset);
        }
        // Only the y parts of recorded steps change. The undo and redo stacks are each walked
        // under their own lock, one after the other, never both locks held at once.
        synchronized (mLockForUndoStack) {
            for (BaseStep baseStep : mUndoStepList) {
                if (baseStep instanceof MoveStep) {
                    MoveStep moveStep = (MoveStep) baseStep;
                    moveStep.setOffsetY(moveStep.getOffsetY() + stretchOffset);
                } else if (baseStep instanceof PointEraseStep) {
                    PointEraseStep pointEraseStep = (PointEraseStep) baseStep;
                    List<SplitStroke> splitStrokeList = pointEraseStep.getSplitStrokeList();
                    if (splitStrokeList != null && !splitStrokeList.isEmpty()) {
                        for (SplitStroke splitStroke : splitStrokeList) {
                            ExtendUtil.offset(splitStroke.getOriginStroke(), 0, stretchOffset);
                        }
                    }
                } else if (baseStep instanceof ScaleStep) {
                    ScaleStep scaleStep = (ScaleStep) baseStep;
                    scaleStep.setCenterPointY(scaleStep.getCenterPointY() + stretchOffset);
                } else if (baseStep instanceof RotateStep) {
                    RotateStep rotateStep = (RotateStep) baseStep;
                    rotateStep.setCenterPointY(rotateStep.getCenterPointY() + stretchOffset);
                }
            }
        }
        synchronized (mLockForRedoStack) {
            for (BaseStep baseStep : mRedoStepList) {
                if (baseStep instanceof DrawStep) {
                    List<Stroke> strokeList = ((DrawStep) baseStep).getStrokeList();
                    for (Stroke stroke : strokeList) {
                        ExtendUtil.offset(stroke, 0, stretchOffset);
                    }
                } else if (baseStep instanceof MoveStep) {
                    MoveStep moveStep = (MoveStep) baseStep;
                    moveStep.setOffsetY(moveStep.getOffsetY() + stretchOffset);
                } else if (baseStep instanceof PointEraseStep) {
                    PointEraseStep pointEraseStep = (PointEraseStep) baseStep;
                    List<SplitStroke> splitStrokeList = pointEraseStep.getSplitStrokeList();
                    if (splitStrokeList != null && !splitStrokeList.isEmpty()) {
                        for (SplitStroke splitStroke : pointEraseStep.getSplitStrokeList()) {
                            for (Stroke stroke : splitStroke.getStrokeElementList()) {
                                ExtendUtil.offset(stroke, 0, stretchOffset);
                            }
                        }
                    }
                } else if (baseStep instanceof BeautifyStep) {
                    BeautifyStep beautifyStep = (BeautifyStep) baseStep;
                    List<Stroke> strokeList = beautifyStep.getBeautifyStrokeList();
                    for (Stroke stroke : strokeList) {
                        ExtendUtil.offset(stroke, 0, stretchOffset);
                    }
                }
            }
        }
        // The canvas info and the smart assistant both get the grown height, curCanvasHeight +
        // stretchOffset, not mCurCanvasHeight.
        mCanvasInfo.setCanvasHeight(curCanvasHeight + stretchOffset);
        if (mSmartAssistant != null) {
            mSmartAssistant.setCanvasSize(mCurCanvasWidth, curCanvasHeight + stretchOffset);
        }
        // This is the new band at the top. It is empty when stretchOffset is 0 or negative, which
        // skips the partial redraw below.
        RectF newCanvasRectF = new RectF(0, 0, mCurCanvasWidth, stretchOffset);
        if (mEnableLocalRenderMode && !newCanvasRectF.isEmpty()) {
            RectF redrawRectF = MathUtil.intersection(newCanvasRectF, mStrokesRectF);
            List<Stroke> redrawStrokeList = DoodleUtil.filterRedrawStrokeList(getCurAndFormulaStrokes(), mStrokeIdBuilder, redrawRectF, getPenSizeScaleRatioForCanvas(mCurCanvasWidth));
            mBackgroundView.partRedraw(redrawRectF, redrawStrokeList, mStrokeIdBuilder, false, false, true);
        }
        // Neither helper is null-checked, so both must be set before any stretch. Their stored
        // coordinates move by the same offset as the strokes.
        mEraserHelper.offsetEraserStrokeListForBaseLayer(0, stretchOffset);
        mLassoHelper.offsetLassoData(0, stretchOffset);
        // The child-thread offscreen drawer is released and cleared on every stretch, so later
        // users must handle null.
        if (mOffscreenForChildThread != null) {
            mOffscreenForChildThread.release();
            mOffscreenForChildThread = null;
        }
        if (stretchOffset > 0) {
            // Band of height stretchOffset ending at mCurCanvasHeight - curCanvasHeight. For
            // example, mCurCanvasHeight 2300, curCanvasHeight 2000 and stretchOffset 300 give (0,
            // 0, w, 300).
            RectF invalidateRectF = new RectF(0, mCurCanvasHeight - curCanvasHeight - stretchOffset, mCurCanvasWidth, mCurCanvasHeight - curCanvasHeight);
            List<Stroke> redrawStrokeList = DoodleUtil.getRedrawStrokeList(invalidateRectF, mCurStrokeList, mLassoHelper.getLassoStrokeIdList(), mStrokeIdBuilder, getPenSizeScaleRatioForCanvas(mCurCanvasWidth));
            if (mSmartAssistant != null) {
                // Equation result strokes are added to the same redraw list, but with no lasso id
                // list.
                redrawStrokeList.addAll(DoodleUtil.getRedrawStrokeList(invalidateRectF, mSmartAssistant.getAllEquationResultStrokeList(), null, mStrokeIdBuilder, getPenSizeScaleRatioForCanvas(mCurCanvasWidth)));
            }
            LogUtil.d(TAG, "realStretchCanvasTop: redraw stroke list size=" + redrawStrokeList.size());
            if (!redrawStrokeList.isEmpty()) {
                LogUtil.d(TAG, "realStretchCanvasTop: need part redraw, rectF=" + invalidateRectF);
                Path invalidatePath = new Path();
                invalidatePath.addRect(invalidateRectF, Path.Direction.CCW);
                // Passes the grown height, so the redraw uses the stretched canvas size.
                redraw(mCurCanvasWidth, mCurCanvasHeight, new Rect(mContentViewVisibleRect), redrawStrokeList, invalidatePath, true, curCanvasHeight + stretchOffset, true, true, false, false, false, false, false);
            }
        }
    }

    /**
     * Keeps the touch bitmap the same size as mContentViewVisibleRect. Bitmap.createBitmap throws
     * if either size is 0 or less, so the rect must be non-empty here.
     */
    private void recreateBitmapForTouchIfNeed() {
        boolean needRecreate = false;
        if (mBitmapForTouch == null || mBitmapForTouch.isRecycled()) {
            needRecreate = true;
        } else {
            if (mBitmapForTouch.getWidth() != mContentViewVisibleRect.width()
                    || mBitmapForTouch.getHeight() != mContentViewVisibleRect.height()) {
                // The old bitmap is recycled before it is replaced, so any earlier reference to it
                // must not be drawn again.
                mBitmapForTouch.recycle();
                needRecreate = true;
            }
        }
        if (needRecreate) {
            mBitmapForTouch = Bitmap.createBitmap(mContentViewVisibleRect.width(), mContentViewVisibleRect.height(), Bitmap.Config.ARGB_8888);
            mCanvasForTouch = new Canvas(mBitmapForTouch);
            // 屏蔽系统夜间模式
            VReflectionUtils.setCanvasNightMode(mCanvasForTouch, 0);
        }
        // Set on every call, so it only reports whether this latest call rebuilt the bitmap.
        mBitmapForTouchIsRecreatedWhenDown = needRecreate;
        if (needRecreate) {
            LogUtil.d(TAG, "recreateBitmapForTouchIfNeed: recreate");
        }
    }

    /**
     * Can be called repeatedly. It resets the rect and width even when no bitmap exists.
     */
    private void recycleBitmapForTransitionData() {
        if (mBitmapForTransition != null && !mBitmapForTransition.isRecycled()) {
            mBitmapForTransition.recycle();
        }
        mBitmapForTransition = null;
        mVisibleRectForTransition.setEmpty();
        mCanvasWidthForTransition = 0;
    }

    private void registerReceiverIfNeed() {
        // With an Activity context no receiver is registered, and mHasRegisterReceiver stays
        // false.
        if (mContext instanceof Activity) {
            return;
        }
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // receiver export flags are only accepted from API 33 on
                mContext.registerReceiver(mScreenStatusReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                mContext.registerReceiver(mScreenStatusReceiver, intentFilter);
            }
            // Set only after a successful registration. On an exception the error is logged and
            // the flag stays false.
            mHasRegisterReceiver = true;
        } catch (Exception e) {
            LogUtil.e(TAG, "registerReceiverIfNeed error");
        }
    }

    private void releaseFrameRateHandle() {
        // -1 means no handle is held. Only positive handles are released, and the field is then
        // reset to -1.
        if (mRefreshRateRequesterHandle > 0) {
            LogUtil.d(TAG, "release frame rate handle");
            RefreshRateRequester.release(mRefreshRateRequesterHandle);
            mRefreshRateRequesterHandle = -1;
        }
    }

    private void removeAndRecreateInkSurfaceView() {
        LogUtil.d(TAG, "removeAndRecreateInkSurfaceView");
        // mContentView must be a FrameLayout, or these casts throw ClassCastException.
        if (mInkSurfaceView != null) {
            ((FrameLayout) mContentView).removeView(mInkSurfaceView);
        }
        mInkSurfaceView = new InkSurfaceView(mContext);
        FrameLayout.LayoutParams inkSurfaceViewParams = new FrameLayout.LayoutParams(SURFACE_VIEW_DEFAULT_SIZE, SURFACE_VIEW_DEFAULT_SIZE);
        ((FrameLayout) mContentView).addView(mInkSurfaceView, inkSurfaceViewParams);
        // The follow-up is posted instead of called directly, so it runs on a later main-loop pass
        // after the new view has been added.
        mMainHandler.post(this::removeAndRecreateInkSurfaceViewInternal);
    }

    /**
     * Points are shifted by the negated left and top of the visible rect, moving them into the
     * surface's own coordinates. For example, a rect left of 40 moves x by -40.
     */
    private void renderFrontBufferedLayer(List<Point> curRenderPointList, List<Point> lastRenderPointList, float strokeWidth) {
        // This package uses the global excerpt rect for the shift instead of the content view's
        // visible rect.
        if ("com.vivo.extractannotate".equals(mContext.getPackageName())) {
            mInkSurfaceView.renderFrontBufferedLayer(curRenderPointList, lastRenderPointList,
                    -mVisibleRectForSurfaceViewInGlobalExcerpt.left, -mVisibleRectForSurfaceViewInGlobalExcerpt.top, strokeWidth);
        } else {
            // ? the left & top of mContentViewVisibleRect may be > 0
            mInkSurfaceView.renderFrontBufferedLayer(curRenderPointList, lastRenderPointList,
                    -mContentViewVisibleRect.left, -mContentViewVisibleRect.top, strokeWidth);
        }
    }

    private void requestFrameRateHandle() {
        // Any pending 773 message is dropped on every request, even when no new handle is
        // acquired.
        mMainHandler.removeMessages(MSG_RELEASE_FRAME_RATE_HANDLE);
        // A new handle is acquired only when none is held and mRefreshRate is not 60.
        if (mRefreshRateRequesterHandle == -1 && mRefreshRate != 60) {
            releaseFrameRateHandle();
            mRefreshRateRequesterHandle = RefreshRateRequester.acquire("AppRequest", "PenEngineDraw",
                    120, 20, 0, android.os.Process.myPid(),
                    8, false, 0);
            LogUtil.d(TAG, "request frame rate handle=" + mRefreshRateRequesterHandle);
        }
    }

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
            mMainHandler.post(this::recycleTapeForScale);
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
                                splitPointList.replaceAll(aFloat -> computeScaledDistance(scaleRatio, newStroke, aFloat));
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
        VReflectionUtils.setCanvasNightMode(containerCanvas, 0);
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
        msg.what = MSG_PROCESS_TOUCH_EVENT;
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
                msg.what = MSG_PROCESS_TOUCH_EVENT;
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
        msg.what = MSG_PROCESS_TOUCH_EVENT;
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
        msg.what = MSG_PROCESS_TOUCH_EVENT;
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

    static void accessVCodeForDrawStep(DrawModule module, int stepType, List<Stroke> strokeList, String operation) {
        module.vCodeForDrawStep(stepType, strokeList, operation);
    }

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
        message.what = MSG_BEAUTIFY_STROKE_LIST;
        message.setData(bundle);
        // Any queued beautify request is dropped, so only the latest parameters get processed.
        mDrawHandler.removeMessages(MSG_BEAUTIFY_STROKE_LIST);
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
        message.what = MSG_CHANGE_LASSO_COLOR;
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
            mDrawHandler.removeMessages(MSG_CLEAR_CANVAS);
            mDrawHandler.sendEmptyMessage(MSG_CLEAR_CANVAS);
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
            mDrawHandler.removeMessages(MSG_CLEAR_LASSO_MODE);
            mDrawHandler.sendEmptyMessage(MSG_CLEAR_LASSO_MODE);
        }
    }

    @Override
    public void clearLassoStrokeIdListForBeautify() {
        mLassoHelper.clearLassoStrokeIdListForBeautify();

        mDrawHandler.post(this::processLastBeautifyStep);
    }

    @Override
    public void clearStep() {
        LogUtil.d(TAG, "clearStep");
        if (mDrawHandler != null) {
            mDrawHandler.removeMessages(MSG_CLEAR_STEP);
            mDrawHandler.sendEmptyMessage(MSG_CLEAR_STEP);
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
            message.what = MSG_DRAW_BY_DOODLE_RECORDER;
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
            mMainHandler.sendEmptyMessageDelayed(MSG_RELEASE_FRAME_RATE_HANDLE, 1000L);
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
            mDrawHandler.removeMessages(MSG_LOAD);
            Bundle bundle = new Bundle();
            bundle.putString("load_path", path);
            bundle.putSerializable("tape_state", tapeState);
            Message message = Message.obtain();
            message.what = MSG_LOAD;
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
            // Marks a pass as running. The early returns for a bad size or an OOM leave this flag
            // false.
            mNotifyVisibleRectChangeFinished = false;
        }
        // 1. 获取当前可视区域
        Rect currentVisibleRect = getCurrentVisibleRect();
        LogUtil.d(TAG, "notifyVisibleRectChanged: current visible rect="
                + mContentViewVisibleRect + ", target visible rect=" + currentVisibleRect);
        if (currentVisibleRect.isEmpty()) {
            LogUtil.d(TAG, "notifyVisibleRectChanged: current visible rect is empty");
            if (mEnableLocalRenderMode) {
                mNotifyVisibleRectChangeFinished = true;
            }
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
            message.what = MSG_PART_REDRAW_AREAS;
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

    /**
     * Loads a recorded doodle. In local render mode, a main-thread task is posted first, and the
     * rest of this method still runs on the calling thread.
     */
    public void realDrawByDoodleRecorder(DoodleRecorder recorder) {
        if (this.mEnableLocalRenderMode) {
            this.mMainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    DrawModule.this.clearBackgroundForDoodleRecorder();
                }
            });
        }
        List<Stroke> strokeList = recorder.getCurStrokeList();
        LogUtil.d(this.TAG, "realDrawByDoodleRecorder: stroke size=" + strokeList.size());
        DoodleUtil.correctStrokeIdIfNeed(strokeList);
        this.mCurStrokeList.addAll(strokeList);
        // Recorded steps are appended, not swapped in, so steps already on the stacks stay below
        // them.
        synchronized (this.mLockForUndoStack) {
            this.mUndoStepList.addAll(recorder.getUndoStepList());
        }
        synchronized (this.mLockForRedoStack) {
            this.mRedoStepList.addAll(recorder.getRedoStepList());
        }
        int baseLayerWidth = recorder.getCanvasWidth();
        byte[] baseLayerBytes = recorder.getBaseLayer();
        this.mStrokeIdBuilder.setStrokeIdInitialValue(recorder.getStrokeId());
        LogUtil.d(this.TAG, "realDrawByDoodleRecorder: canvas width=" + baseLayerWidth + ", stroke size=" + this.mCurStrokeList.size() + ", baseLayer bytes=" + (baseLayerBytes == null ? 0 : baseLayerBytes.length));
        this.mEraserHelper.setTopOfBaseLayer(recorder.getTopOfBaseLayer());
        this.mCanvasWidthForSave = baseLayerWidth;
        // With a known canvas size, the base layer is scaled to it now. Otherwise it is kept at
        // recorder width and the redraw waits for mCanvasWidthWaitingForRedraw.
        if (this.mCurCanvasWidth != -1) {
            this.mEraserHelper.realSetBaseLayer(baseLayerBytes);
            Bitmap baseLayerBitmap = BitmapUtil.bytes2Bitmap(baseLayerBytes);
            if (baseLayerBitmap != null) {
                // Example: canvas 1080 wide, recording 2160 wide, scale 0.5.
                float scale2 = (this.mCurCanvasWidth * 1.0f) / baseLayerWidth;
                Bitmap scaleBitmap = BitmapUtil.scaleBitmap(baseLayerBitmap, scale2, scale2);
                // The scaler may return the same instance; recycling it then would free the bitmap
                // just handed to the eraser helper.
                if (!baseLayerBitmap.equals(scaleBitmap)) {
                    baseLayerBitmap.recycle();
                }
                this.mEraserHelper.recreateBaseLayerBitmap(scaleBitmap);
            } else {
                LogUtil.d(this.TAG, "realDrawByDoodleRecorder: base layer bitmap is null");
            }
            // Strokes are scaled from the recorded width to the current one, matching the base
            // layer above.
            scaleStrokeIfNeed(this.mCanvasWidthForSave, this.mCurCanvasWidth);
            if (this.mEnableLocalRenderMode) {
                this.mBackgroundView.partRedraw(this.mStrokesRectF, getCurAndFormulaStrokes(), this.mStrokeIdBuilder, true, false, true);
                // Only the part of the strokes rect inside the visible rect is redrawn.
                partRedraw(this.mCurCanvasWidth, this.mCurCanvasHeight, new Rect(this.mContentViewVisibleRect), MathUtil.intersection(this.mStrokesRectF, new RectF(this.mContentViewVisibleRect)), true, false, false, true, false, false, false);
                return;
            }
            redraw(this.mCurCanvasWidth, this.mCurCanvasHeight, new Rect(this.mContentViewVisibleRect), false, false, true, null);
            return;
        }
        this.mEraserHelper.realSetBaseLayer(recorder.getBaseLayer());
        Bitmap baseLayerBitmap2 = BitmapUtil.bytes2Bitmap(recorder.getBaseLayer());
        if (baseLayerBitmap2 != null) {
            this.mEraserHelper.recreateBaseLayerBitmap(baseLayerBitmap2);
        }
        LogUtil.d(this.TAG, "realDrawByDoodleRecorder: waiting for redraw, canvas width=" + baseLayerWidth);
        this.mCanvasWidthWaitingForRedraw = baseLayerWidth;
    }

    @Override
    public void realUndo(boolean saveToRedoStack) {
        BaseStep baseStep;
        LogUtil.d(this.TAG, "realUndo: undo steps size=" + this.mUndoStepList.size());
        this.mLassoHelper.clearLassoMode();
        synchronized (this.mLockForUndoStack) {
            if (this.mUndoStepList.isEmpty()) {
                return;
            }
            List<BaseStep> baseStepList = this.mUndoStepList;
            // The step is popped under the lock; processing happens outside it.
            baseStep = baseStepList.remove(baseStepList.size() - 1);
        }
        boolean isInsertedFormulaStep = checkIsDirectInsertFormula(baseStep);
        LogUtil.d(this.TAG, "realUndo: isDirectInsertFormula=" + isInsertedFormulaStep);
        // A directly inserted formula step never reaches the redo stack. The listener is told, the
        // step is undone and the next step is undone by recursion, so the formula and the step
        // below it go together. Recursion ends at a non-formula step or an empty stack.
        if (isInsertedFormulaStep) {
            UndoRedoStackChangedListener undoRedoStackChangedListener = this.mUndoRedoStackChangedListener;
            if (undoRedoStackChangedListener != null) {
                long stepId = baseStep.getStepId();
                undoRedoStackChangedListener.onUndoStackPopped(stepId);
            }
            processUndoStepByType(baseStep);
            updateStrokesRect();
            realUndo(saveToRedoStack);
            return;
        }
        notifyUndoStackChanged(baseStep);
        // With saveToRedoStack false, the undone step is dropped for good.
        if (saveToRedoStack) {
            synchronized (this.mLockForRedoStack) {
                this.mRedoStepList.add(baseStep);
            }
        }
        processUndoStepByType(baseStep);
        updateStrokesRect();
        notifyStepChanged(StepType.UNDO);
    }

    @Override
    public void recycleUnnecessaryData() {
        LogUtil.d(this.TAG, "recycleUnnecessaryData");
        // The tape bitmap is kept while a tape is still present.
        if (!this.mTapeHelper.hasTape()) {
            this.mTapeHelper.recycleTapeBitmap();
        }
        this.mBackgroundView.recycleTapeBgBitmapIfNeed();
        this.mInkSurfaceView.releaseOnScreenDraw();
        TapeDrawUtil.getInstance().release();
        Bitmap touchBitmap = this.mBitmapForTouch;
        if (touchBitmap != null && !touchBitmap.isRecycled()) {
            this.mBitmapForTouch.recycle();
        }
        // Fields are nulled so rendToCanvas and other null checks skip them afterwards.
        this.mBitmapForTouch = null;
        this.mCanvasForTouch = null;
        Bitmap predictBitmap = this.mBitmapForPredict;
        if (predictBitmap != null && !predictBitmap.isRecycled()) {
            this.mBitmapForPredict.recycle();
        }
        this.mBitmapForPredict = null;
        OffscreenDraw mainThreadOffscreenDraw = this.mOffscreenForMainThread;
        if (mainThreadOffscreenDraw != null) {
            mainThreadOffscreenDraw.release();
            this.mOffscreenForMainThread = null;
        }
        OffscreenDraw predictOffscreenDraw = this.mOffscreenForPredict;
        if (predictOffscreenDraw != null) {
            predictOffscreenDraw.release();
            this.mOffscreenForPredict = null;
        }
        DrawHandler drawHandler = this.mDrawHandler;
        if (drawHandler != null) {
            // Resources owned by the draw thread are released there, not on the caller's thread.
            drawHandler.post(new Runnable() {
                @Override
                public final void run() {
                    DrawModule.this.releaseOffscreenForChildThread();
                }
            });
        }
    }

    @Override
    public void redo() {
        LogUtil.d(this.TAG, "redo");
        DrawHandler drawHandler = this.mDrawHandler;
        if (drawHandler != null) {
            // redo request, handled on the draw thread
            drawHandler.sendEmptyMessage(MSG_REDO);
        }
        // Popups are dismissed even when no draw handler exists and the redo is not sent.
        this.mChangeColorHelper.dismissPopupWindow();
        this.mBeautifyHelper.dismissPopupWindow();
    }

    @Override
    public void onEraseNoneTape() {
        DrawStatusListener drawStatusListener = this.mDrawStatusListener;
        if (drawStatusListener != null) {
            drawStatusListener.onEraseNoneTape();
        }
    }

    @Override
    public void redrawOnlyLasso() {
        redraw(this.mCurCanvasWidth, this.mCurCanvasHeight, new Rect(this.mContentViewVisibleRect), true, false, false, null);
    }

    @Override
    public void redrawWithLassoBound(RectF lassoBound) {
        redraw(this.mCurCanvasWidth, this.mCurCanvasHeight, new Rect(this.mContentViewVisibleRect), true, false, false, new RectF(lassoBound));
    }

    @Override
    public boolean onGesture(int gestureType) {
        return false;
    }

    @Override
    public void removeBeautifyStepIfNeed(long beautifyId) {
        BeautifyStep beautifyStep;
        // Only the top undo step is checked. A matching beautify step lower in the stack is left
        // alone.
        synchronized (this.mLockForUndoStack) {
            if (this.mUndoStepList.isEmpty()) {
                return;
            }
            List<BaseStep> baseStepList = this.mUndoStepList;
            BaseStep baseStep = baseStepList.get(baseStepList.size() - 1);
            if (!(baseStep instanceof BeautifyStep)) {
                return;
            }
            beautifyStep = (BeautifyStep) baseStep;
            LogUtil.d(this.TAG, "removeBeautifyStepIfNeed: beautifyId=" + beautifyId + ", origin id=" + beautifyStep.getBeautifyId());
            if (beautifyStep.getBeautifyId() != beautifyId) {
                return;
            }
            this.mUndoStepList.remove(beautifyStep);
        }
        // Strokes are removed outside the lock, by equality against the current stroke list.
        List<Stroke> beautifyStrokeList = beautifyStep.getBeautifyStrokeList();
        for (int i = 0; i < beautifyStrokeList.size(); i++) {
            Stroke stroke = beautifyStrokeList.get(i);
            this.mCurStrokeList.remove(stroke);
        }
        long stepId = beautifyStep.getStepId();
        UndoRedoStackChangedListener undoRedoStackChangedListener = this.mUndoRedoStackChangedListener;
        if (undoRedoStackChangedListener != null) {
            undoRedoStackChangedListener.onUndoStackPopped(stepId);
        }
    }

    @Override
    public void rendToCanvas(Canvas canvas) {
        this.mEraserHelper.drawBaseLayerBitmapIfNeed(canvas);
        // During a transition the transition bitmap replaces the draw, tape, touch, shape and
        // smart layers.
        if (this.mBitmapForTransition != null && !this.mBitmapForTransition.isRecycled()) {
            if (this.mEnableLocalRenderMode) {
                // Falls back to the visible rect recorded at the last canvas size change when no
                // transition rect was set.
                RectF rectF = new RectF(this.mVisibleRectForTransition.isEmpty() ? this.mLastVisibleRectForSetCanvasSize : this.mVisibleRectForTransition);
                RectF scaledVisibleRectF = MathUtil.scaleRectF(rectF, this.mScaleForTransition, 0.0f, 0.0f);
                this.mBackgroundView.updateVisibleRect(new Rect((int) scaledVisibleRectF.left, (int) scaledVisibleRectF.top, (int) scaledVisibleRectF.right, (int) scaledVisibleRectF.bottom));
                canvas.drawBitmap(this.mBitmapForTransition, new Rect(0, 0, this.mBitmapForTransition.getWidth(), this.mBitmapForTransition.getHeight()), scaledVisibleRectF, this.mCanvasPaint);
                this.mLassoHelper.drawLassoBitmapIfNeed(canvas, true);
            } else {
                canvas.drawBitmap(this.mBitmapForTransition, (Rect) null, new Rect(0, 0, this.mContentView.getWidth(), this.mContentView.getHeight()), this.mCanvasPaint);
            }
        } else {
            // In local render mode the draw bitmap covers only the visible rect, so it is placed
            // at that rect's top-left; otherwise it spans the whole canvas from the origin.
            if (this.mBitmapForDraw != null && !this.mBitmapForDraw.isRecycled()) {
                if (this.mEnableLocalRenderMode) {
                    canvas.drawBitmap(this.mBitmapForDraw, this.mContentViewVisibleRect.left, this.mContentViewVisibleRect.top, this.mCanvasPaint);
                } else {
                    canvas.drawBitmap(this.mBitmapForDraw, 0.0f, 0.0f, this.mCanvasPaint);
                }
            }
            this.mTapeHelper.drawTapeBitmapIfNeed(canvas, this.mCanvasPaint);
            this.mLassoHelper.drawLassoBitmapIfNeed(canvas, false);
            // The touch bitmap is composed here only when front buffer is off, or for the pen
            // types checked here.
            if (!this.mEnableFrontBuffer || (this.mShapeHelper.isEnableMarkPenDrawLine() && this.mCurrentPen.getPenType() == 3) || this.mCurrentPen.getPenType() == 100) {
                if (this.mBitmapForTouch != null && !this.mBitmapForTouch.isRecycled()) {
                    canvas.drawBitmap(this.mBitmapForTouch, this.mContentViewVisibleRect.left, this.mContentViewVisibleRect.top, this.mCanvasPaint);
                }
            }
            this.mShapeHelper.drawShapeBitmapIfNeed(canvas, true, 0.0f, 0.0f);
            if (this.mSmartAssistant != null) {
                this.mSmartAssistant.drawBitmap(canvas);
            }
        }
        if (this.mCurrentPen != null && this.mCurrentPen.getPenType() == 8) {
            this.mLassoHelper.drawLassoPathIfNeed(canvas);
        }
        drawPredictIfNeed(canvas);
        this.mEraserHelper.drawPointEraseIfNeed(canvas, this.mLastXForPointErase, this.mLastYForPointErase);
    }

    @Override
    public void resetOffscreenDraw() {
        // Offscreen reset touches views, so it must run on the main looper; other threads repost
        // it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ViewGroup.LayoutParams parentLp = null;
            View parentView = (View) this.mContentView.getParent();
            if (parentView != null) {
                parentLp = parentView.getLayoutParams();
                LogUtil.d(this.TAG, "resetOffscreenDraw: view size=" + this.mContentView.getWidth() + " " + this.mContentView.getHeight() + ", parent size=" + parentLp.width + " " + parentLp.height);
            } else {
                LogUtil.d(this.TAG, "resetOffscreenDraw: parent is null");
            }
            if (this.mEnableLocalRenderMode) {
                checkVisibleRectChangedInternal();
                return;
            } else {
                realResetOffscreenDraw(this.mCurCanvasWidth, this.mCurCanvasHeight);
                return;
            }
        }
        this.mMainHandler.post(new Runnable() {
            @Override
            public final void run() {
                DrawModule.this.resetOffscreenDrawInternal();
            }
        });
    }

    @Override
    public void save(String path) {
        // Without a draw handler the save request is dropped without notice.
        if (this.mDrawHandler != null) {
            LogUtil.d(this.TAG, "save: path=" + path);
            // save request, handled on the draw thread; only the latest one is kept
            this.mDrawHandler.removeMessages(MSG_SAVE);
            Message msg = Message.obtain();
            msg.what = MSG_SAVE;
            msg.obj = path;
            this.mDrawHandler.sendMessage(msg);
        }
    }

    @Override
    public void saveLassoStrokeIdListForBeautify() {
        this.mLassoHelper.saveLassoStrokeIdListForBeautify();
    }

    /**
     * Returns a copy of the given region of the canvas, or null if the rect is null, has zero
     * width or height, or is empty after clamping. The rect passed in is changed in place: its
     * edges are clamped to the canvas bounds.
     */
    @Nullable
    @Override
    public Bitmap screenshot(RectF rectF) {
        LogUtil.d(TAG, "screenshot: rectF=" + rectF);

        if (rectF == null || rectF.width() == 0 || rectF.height() == 0) {
            return null;
        }
        if (rectF.left < 0) {
            rectF.left = 0;
        }
        int canvasWidth;
        int canvasHeight;
        // In local render mode the bounds are the content view size. Otherwise they come from the
        // drawing bitmap, falling back to the tape bitmap, and with neither bitmap there is
        // nothing to capture.
        if (mEnableLocalRenderMode) {
            canvasWidth = mContentView.getWidth();
            canvasHeight = mContentView.getHeight();
        } else {
            final Bitmap tapeBitmap = mTapeHelper.getTapeBitmap();
            if (mBitmapForDraw == null && tapeBitmap == null) {
                return null;
            }
            if (mBitmapForDraw != null) {
                canvasWidth = mBitmapForDraw.getWidth();
                canvasHeight = mBitmapForDraw.getHeight();
            } else if (tapeBitmap != null) {
                canvasWidth = tapeBitmap.getWidth();
                canvasHeight = tapeBitmap.getHeight();
            } else {
                return null;
            }
        }
        if (rectF.right > canvasWidth) {
            rectF.right = canvasWidth;
        }
        if (rectF.top < 0) {
            rectF.top = 0;
        }
        if (rectF.bottom > canvasHeight) {
            rectF.bottom = canvasHeight;
        }
        // Clamping can empty the rect, for example when left lies beyond the canvas width.
        if (rectF.isEmpty()) {
            return null;
        }
        if (mEnableLocalRenderMode) {
            final RectF visibleRectF = new RectF(mContentViewVisibleRect);
            // A region not wholly inside the visible rect, or with no drawing bitmap yet, is
            // captured by the local render path.
            if (!visibleRectF.contains(rectF) || mBitmapForDraw == null) {
                return screenshotForLocalRenderMode(rectF);
            }
        }
        LogUtil.d(TAG, "screenshot: real rectF=" + rectF);
        if (mCurCanvasWidth <= 0 || mCurCanvasHeight <= 0) {
            LogUtil.d(TAG, "screenshot: width or height <= 0");
            return null;
        }
        // The base bitmap is the full canvas size, not the rect size, so the crops below can use
        // canvas coordinates directly. Layers are painted in order: drawing bitmap, then lasso
        // bitmap, then smart assistant background.
        final Bitmap baseBitmap = Bitmap.createBitmap(mCurCanvasWidth, mCurCanvasHeight, Bitmap.Config.ARGB_8888);
        LogUtil.d(TAG, "screenshot: base bitmap size=" + baseBitmap.getWidth() + ", " + baseBitmap.getHeight());
        if (rectF.right > baseBitmap.getWidth() || rectF.bottom > baseBitmap.getHeight()) {
            LogUtil.d(TAG, "screenshot: rect area must be inner bitmap");
            return null;
        }

        final Canvas curCanvas = new Canvas(baseBitmap);
        VReflectionUtils.setCanvasNightMode(curCanvas, 0);
        if (mBitmapForDraw != null && !mBitmapForDraw.isRecycled()) {
            curCanvas.drawBitmap(mBitmapForDraw, 0, 0, mCanvasPaint);
        }
        mLassoHelper.drawLassoBitmapIfNeed(curCanvas, false);
        if (mSmartAssistant != null) {
            mSmartAssistant.drawBitmapForBackground(curCanvas);
        }

        final float finalTopOfBaseLayer = mEraserHelper.getTopOfBaseLayer();
        final Bitmap baseLayerBitmap = mEraserHelper.getBaseLayerBitmap();
        synchronized (mEraserHelper.getLockForBaseLayer()) {
            // With no usable base layer, a plain crop of the composed canvas is enough.
            if (mEraserHelper.hasClearBaseLayer() || baseLayerBitmap == null || baseLayerBitmap.isRecycled()) {
                return Bitmap.createBitmap(baseBitmap, (int) rectF.left, (int) rectF.top,
                        (int) rectF.width(), (int) rectF.height());
            }

            // 4种截图区域，进行区分：
            // start：底板bitmap范围（纵向）
            Rect baseLayerRect = new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            // The base layer occupies rows top through top + height in canvas coordinates. A rect
            // entirely above it, or entirely below it, is a plain crop. Otherwise baseLayerRect is
            // clipped to the overlap, e.g. layer top 100, height 500, rect rows 50 to 300 gives
            // overlap 100 to 300.
            if (rectF.top < finalTopOfBaseLayer) {
                // 非黑板区域，直接利用原bitmap截图，无需拼接底板bitmap
                if (rectF.bottom < finalTopOfBaseLayer) {
                    return Bitmap.createBitmap(baseBitmap, (int) rectF.left, (int) rectF.top,
                            (int) rectF.width(), (int) rectF.height());
                }
                if (rectF.bottom > finalTopOfBaseLayer + baseLayerBitmap.getHeight()) {
                    baseLayerRect.top = (int) finalTopOfBaseLayer;
                    baseLayerRect.bottom = (int) (finalTopOfBaseLayer + baseLayerBitmap.getHeight());
                } else {
                    baseLayerRect.top = (int) finalTopOfBaseLayer;
                }
            } else {
                if (rectF.top > finalTopOfBaseLayer + baseLayerBitmap.getHeight()) {
                    return Bitmap.createBitmap(baseBitmap, (int) rectF.left, (int) rectF.top,
                            (int) rectF.width(), (int) rectF.height());
                }
                if (rectF.bottom > finalTopOfBaseLayer + baseLayerBitmap.getHeight()) {
                    baseLayerRect.bottom = (int) (finalTopOfBaseLayer + baseLayerBitmap.getHeight());
                }
            }
            // Shift the overlap into the base layer bitmap's own coordinates, so the example above
            // becomes rows 0 to 200.
            baseLayerRect.top -= (int) finalTopOfBaseLayer;
            baseLayerRect.bottom -= (int) finalTopOfBaseLayer;
            // end

            final Bitmap resultBitmap = Bitmap.createBitmap((int) rectF.width(), (int) rectF.height(), Bitmap.Config.ARGB_8888);
            final Canvas resultCanvas = new Canvas(resultBitmap);
            VReflectionUtils.setCanvasNightMode(resultCanvas, 0);
            // The base layer is drawn first so that the ink and lasso content drawn next covers
            // it.
            int baseLayerDstTop = baseLayerRect.top + (int) finalTopOfBaseLayer - (int) rectF.top;
            resultCanvas.drawBitmap(baseLayerBitmap, baseLayerRect, new Rect(0, baseLayerDstTop,
                    resultBitmap.getWidth(), baseLayerRect.height() + baseLayerDstTop), mCanvasPaint);
            resultCanvas.drawBitmap(baseBitmap, new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom),
                    new Rect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight()), mCanvasPaint);
            return resultBitmap;
        }
    }

    @Override
    public void setAllTapesVisible(boolean visible) {
        mTapeHelper.setAllTapesVisible(visible);
    }

    @Override
    public void setBaseLayer(Bitmap bitmap) {
        LogUtil.d(TAG, "setBaseLayer: bitmap=" + bitmap);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        // Message 265 hands the bitmap to the draw handler. It is dropped without notice if the
        // handler does not exist yet.
        final Message message = Message.obtain();
        message.what = MSG_SET_BASE_LAYER;
        message.obj = bitmap;
        if (mDrawHandler != null) {
            mDrawHandler.sendMessage(message);
        }
    }

    @Override
    public void setCanvasScaleRatio(float ratio) {
        mCanvasInfo.setCanvasScaleRatio(ratio);
        LogUtil.d(TAG, "setCanvasScaleRatio: ratio=" + ratio);
    }

    /**
     * Applies a new canvas size. A transition bitmap is kept so the old content can be shown while
     * the bitmaps are rebuilt, and the rebuild itself is queued as message 256 on the draw
     * handler.
     */
    @Override
    public void setCanvasSize(int curWidth, int curHeight, int oldWidth, int oldHeight) {
        LogUtil.d(TAG, "setCanvasSize: origin size=" + mCurCanvasWidth + " " + mCurCanvasHeight
                + ", current size=" + curWidth + " " + curHeight);

        // A resize supersedes any pending visible rect notification in local render mode.
        if (mEnableLocalRenderMode) {
            mNotifyVisibleRectChangeFinished = true;
            mWaitingToNotifyVisibleRectChange = false;
            LogUtil.d(TAG, "setCanvasSize: ignore notifyVisibleRectChange");
        }

        // Once a size is known, resizes during loading are deferred. Only the first deferred call
        // records the old size; later calls update the current size only, so the stored pair spans
        // from before the first deferred change to the latest size.
        if (mCurCanvasWidth != -1 && mIsLoading) {
            LogUtil.d(TAG, "setCanvasSize: is loading, so forbid to set canvas size");
            if (mViewSizeWaitingToSet == null) {
                mViewSizeWaitingToSet = new ViewSizeInternal();
                mViewSizeWaitingToSet.curWidth = curWidth;
                mViewSizeWaitingToSet.curHeight = curHeight;
                mViewSizeWaitingToSet.oldWidth = oldWidth;
                mViewSizeWaitingToSet.oldHeight = oldHeight;
            } else {
                mViewSizeWaitingToSet.curWidth = curWidth;
                mViewSizeWaitingToSet.curHeight = curHeight;
            }
            return;
        }

        // Snapshot the visible rect before the surface is corrected, because the transition bitmap
        // must match what was on screen.
        mLastVisibleRectForSetCanvasSize.set(mContentViewVisibleRect);
        correctSurfaceViewSizeAndLocation(true);
        float baseLineSize = getPenSizeScaleRatioForCanvas(curWidth);
        // The base pen scale ratio is fixed by the first call only.
        if (mIsFirstInvokeCanvasSize) {
            mBasePenSizeScaleRatio = baseLineSize;
            mCanvasInfo.setBasePenSizeScaleRatio(mBasePenSizeScaleRatio);
            mIsFirstInvokeCanvasSize = false;
        }

        float penSizeScaleRatio = getPenSizeScaleRatioForCurrentPen(curWidth);
        float penSizeScaleRatio2 = getPenSizeScaleRatioForCanvas(curWidth);
        mInkSurfaceView.prepareRender(mCurrentPen,
                mLockPenSizeWhenScale ? penSizeScaleRatio : penSizeScaleRatio2, penSizeScaleRatio, true);

        // 三种不得正常处理setCanvasSize的情况
        if (mCurCanvasWidth == curWidth && mCurCanvasHeight == curHeight) {
            if (mCanvasSizeChangeFromStretch) {
                mCanvasSizeChangeFromStretch = false;
            }
            return;
        }
        // Width unchanged outside local mode means only the height grew or shrank, e.g. 2000 to
        // 2400 stretches the bottom by 400.
        if (!mEnableLocalRenderMode && mCurCanvasWidth != -1 && mCurCanvasHeight != -1
                && mCurCanvasWidth == curWidth) {
            LogUtil.d(TAG, "setCanvasSize: change only canvas height");
            stretchCanvasBottom(curHeight - mCurCanvasHeight);
            return;
        }
        // A size change caused by a stretch must not trigger a full rebuild.
        if (mCanvasSizeChangeFromStretch) {
            LogUtil.d(TAG, "setCanvasSize: size change from stretch");
            mCanvasSizeChangeFromStretch = false;
            return;
        }

        // 为切换状态方向，准备一张笔记或胶带/贴纸bitmap
        if (mBitmapForTransition == null || mBitmapForTransition.isRecycled()) {
            if (mBitmapForDraw != null && !mBitmapForDraw.isRecycled()) {
                if (mEnableLocalRenderMode) {
                    LogUtil.d(TAG, "setCanvasSize: bitmap recreate by notify " +
                            "visible rect changed=" + mBitmapRecreateByNotifyVisibleRectChange);
                    if (mBitmapRecreateByNotifyVisibleRectChange) {
                        mBitmapForTransition = mBackgroundView.screenshot(
                                new RectF(mLastVisibleRectForSetCanvasSize), 1, true);
                        if (mBitmapForTransition == null) {
                            mBitmapForTransition = Bitmap.createBitmap(mBitmapForDraw);
                        }
                    } else {
                        mBitmapForTransition = Bitmap.createBitmap(mBitmapForDraw);
                    }
                } else {
                    float max = DisplayUtil.getContextHeight(mContext);
                    // Scaled down only when the new height exceeds the context height. For
                    // example, context height 2400 with a bitmap height of 4800 gives a ratio of
                    // 0.5.
                    float tempScaleRatio = curHeight > max ? (max / mBitmapForDraw.getHeight()) : 1.0f;
                    mBitmapForTransition = BitmapUtil.scaleBitmap(mBitmapForDraw, tempScaleRatio, tempScaleRatio);
                    LogUtil.d(TAG, "setCanvasSize: tempScaleRatio=" + tempScaleRatio
                            + ", transition bitmap size=" + mBitmapForTransition.getWidth() + " " + mBitmapForTransition.getHeight());
                }
                // 记录当前参数
                mVisibleRectForTransition.set(mLastVisibleRectForSetCanvasSize);
                // The old width is the reference for the transition scale.
                mCanvasWidthForTransition = oldWidth;
            }

            // Tape content is painted on top of the note snapshot. Outside local mode it is
            // stretched to the transition bitmap's size.
            final Bitmap tapeBitmap = mTapeHelper.getTapeBitmap();
            if (tapeBitmap != null && !tapeBitmap.isRecycled()) {
                if (mEnableLocalRenderMode) {
                    if (mBitmapForTransition == null) {
                        mBitmapForTransition = Bitmap.createBitmap(tapeBitmap);
                    } else {
                        final Canvas tempCanvas = new Canvas(mBitmapForTransition);
                        VReflectionUtils.setCanvasNightMode(tempCanvas, 0);
                        tempCanvas.drawBitmap(tapeBitmap, 0, 0, mCanvasPaint);
                    }
                } else {
                    if (mBitmapForTransition == null) {
                        float max = DisplayUtil.getContextHeight(mContext);
                        float tempScaleRatio = curHeight > max ? (max / tapeBitmap.getHeight()) : 1.0f;
                        mBitmapForTransition = BitmapUtil.scaleBitmap(tapeBitmap, tempScaleRatio, tempScaleRatio);
                        LogUtil.d(TAG, "setCanvasSize: tape tempScaleRatio=" + tempScaleRatio
                                + ", transition bitmap size=" + mBitmapForTransition.getWidth() + " " + mBitmapForTransition.getHeight());
                    } else {
                        final Canvas tempCanvas = new Canvas(mBitmapForTransition);
                        VReflectionUtils.setCanvasNightMode(tempCanvas, 0);
                        tempCanvas.drawBitmap(tapeBitmap, null,
                                new Rect(0, 0, mBitmapForTransition.getWidth(), mBitmapForTransition.getHeight()),
                                mCanvasPaint);
                    }
                }
                // 如果mBitmapForDraw相关参数未设置，则设置与tape相关的参数
                if (mBitmapForDraw == null || mBitmapForDraw.isRecycled()) {
                    mVisibleRectForTransition.set(mLastVisibleRectForSetCanvasSize);
                    mCanvasWidthForTransition = oldWidth;
                }
            }
        }

        // For example, an old width of 1200 and a new width of 1600 give a scale of 1.333.
        if (!mVisibleRectForTransition.isEmpty()) {
            mScaleForTransition = 1.0f * curWidth / mCanvasWidthForTransition;
        } else if (oldWidth != 0) {
            mScaleForTransition = 1.0f * curWidth / oldWidth;
        } else {
            mScaleForTransition = 1.0f;
        }

        // 缩放相关bitmap的数据
        mEraserHelper.scaleAllBitmapForTransition(curWidth);

        final Bitmap tapeBitmap = mTapeHelper.getTapeBitmap();
        if ((mBitmapForDraw != null && !mBitmapForDraw.isRecycled())
                || (tapeBitmap != null && !tapeBitmap.isRecycled())) {
            // Outside local mode, lasso content is flattened into the tape canvas if a tape
            // exists, else into the drawing canvas, before those bitmaps are freed. Message 256
            // creates new ones.
            final Canvas canvasForLasso = tapeBitmap != null && !tapeBitmap.isRecycled() ? mTapeHelper.getTapeCanvas() : mCanvasForDraw;

            if (!mEnableLocalRenderMode) {
                mLassoHelper.drawLassoBitmapIfNeed(canvasForLasso, false);
            }

            if (mBitmapForDraw != null) {
                mBitmapForDraw.recycle();
            }
            mBitmapForDraw = null;
            mTapeHelper.recycleTapeBitmap();
        }

        mBitmapRecreateByNotifyVisibleRectChange = false;
        if (mEnableLocalRenderMode) {
            // 本地绘制，保存尺寸变化前的套索数据
            mLassoHelper.saveLastLassoData();
        } else {
            mLassoHelper.recycleLassoBitmap();
            // Runs on the draw handler, after the lasso bitmap is released. In lasso mode the
            // selection is cleared; otherwise the lasso is reset.
            mDrawHandler.post(() -> {
                if (mCurrentPen.getPenType() == 8) {
                    mLassoHelper.clearLassoMode();
                } else {
                    mLassoHelper.resetLasso();
                }
            });
            mLassoHelper.releaseAdjustFrameView();
        }

        // The prediction bitmap exists only without a front buffer, at a fixed size of 600 by 600,
        // and is recreated on every resize.
        if (!mEnableFrontBuffer) {
            if (mBitmapForPredict != null && !mBitmapForPredict.isRecycled()) {
                mBitmapForPredict.recycle();
            }
            mBitmapForPredict = Bitmap.createBitmap(PREDICT_BITMAP_SIZE, PREDICT_BITMAP_SIZE, Bitmap.Config.ARGB_8888);
            mCanvasForPredict = new Canvas(mBitmapForPredict);
            VReflectionUtils.setCanvasNightMode(mCanvasForPredict, 0);
        }

        mLassoHelper.releaseLassoMenuPopupWindow();

        // An old width of 0 has no ratio to scale by, so lasso data and the smart assistant's
        // responsive area are left as they are.
        if (oldWidth != 0) {
            mLassoHelper.scaleLassoData(1.0f * curWidth / oldWidth);
            if (mSmartAssistant != null) {
                mSmartAssistant.scaleResponsiveArea(1.0f * curWidth / oldWidth);
            }
        }

        mChangeColorHelper.dismissPopupWindow();
        mBeautifyHelper.dismissPopupWindow();

        final Message message = Message.obtain();
        message.what = MSG_SET_CANVAS_SIZE;
        message.arg1 = curWidth;
        message.arg2 = curHeight;
        // A copy is sent so that later changes to the visible rect do not affect the queued
        // rebuild.
        message.obj = new Rect(mContentViewVisibleRect);
        if (mDrawHandler != null) {
            mDrawHandler.sendMessage(message);
        }
        mCountOfSetCanvasSize++;
        LogUtil.d(TAG, "setCanvasSize: count of setCanvasSize=" + mCountOfSetCanvasSize);
    }

    @Override
    public void setCurrentNoteId(String id) {
        LogUtil.d(TAG, "setCurrentNoteId id = " + id);

        // Without a smart assistant, the note id is not kept.
        if (mSmartAssistant == null) {
            return;
        }

        mSmartAssistant.setCurrentNoteId(id);
    }

    @Override
    public void setDrawModuleCallback(DrawModuleCallback callback) {
        mDrawModuleCallback = callback;
    }

    @Override
    public void setDrawStatusListener(DrawStatusListener listener) {
        mDrawStatusListener = listener;
    }

    /**
     * The undo request is queued to the draw handler, with arg1 carrying the ignoreTouchClear
     * flag. The popups are dismissed even when there is no handler.
     */
    @Override
    public void undo(final boolean ignoreTouchClear) {
        LogUtil.d(TAG, "undo: " + ignoreTouchClear);
        if (mDrawHandler != null) {
            Message msg = Message.obtain();
            msg.what = MSG_UNDO; // undo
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
        msg.what = MSG_SET_PEN; // update pen
        msg.obj = penNew;
        if (mDrawHandler != null) {
            // drop queued pen updates so that only the latest pen is applied
            mDrawHandler.removeMessages(MSG_SET_PEN);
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
            VReflectionUtils.setCanvasNightMode(newCanvas, 0);
            newCanvas.drawBitmap(mBitmapForDraw, 0, 0, mCanvasPaint);
            mBitmapForDraw.recycle();
            // The bitmap is created from temp, and temp is recycled once the new canvas exists.
            mBitmapForDraw = Bitmap.createBitmap(temp);
            mCanvasForDraw = new Canvas(mBitmapForDraw);
            mBitmapRecreateByNotifyVisibleRectChange = false;
            VReflectionUtils.setCanvasNightMode(mCanvasForDraw, 0);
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
        msg.what = MSG_STRETCH_CANVAS_BOTTOM; // stretch canvas bottom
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
            VReflectionUtils.setCanvasNightMode(newCanvas, 0);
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
            VReflectionUtils.setCanvasNightMode(mCanvasForDraw, 0);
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
        msg.what = MSG_STRETCH_CANVAS_TOP; // stretch canvas top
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
            if (mHasReleased) {
                return;
            }
            switch (msg.what) {
                case MSG_PREPARE_TOUCH_BITMAP:
                    prepareTouchBitmap((Point) msg.obj);
                    break;
                case MSG_DRAW_FOR_MOVE: {
                    Bundle moveBundle = msg.getData();
                    // The bundle keys must match the ones used by the sender. A missing key yields
                    // null, false or zero rather than an error.
                    List<Point> validList = moveBundle.getParcelableArrayList("points");
                    Point point = moveBundle.getParcelable("bezier_point");
                    Point realPoint = moveBundle.getParcelable("real_point");
                    boolean isLastDown = moveBundle.getBoolean("last_is_down");
                    float rotation = moveBundle.getFloat("rotation");
                    int touchPointSize = moveBundle.getInt("touch_point_size");
                    drawForMoveOnMainThread(validList, point, realPoint, isLastDown,
                            rotation, touchPointSize);
                    break;
                }
                case MSG_DRAW_FOR_UP: {
                    Bundle upBundle = msg.getData();
                    boolean isLastDown = upBundle.getBoolean("last_is_down");
                    List<Point> upValidList = upBundle.getParcelableArrayList("points");
                    float upRotation = upBundle.getFloat("rotation");
                    RectF strokeBound = upBundle.getParcelable("stroke_bound");
                    List<Point> records = upBundle.getParcelableArrayList("total_points");
                    drawForUpOnMainThread(upValidList, isLastDown, upRotation,
                            strokeBound, records);
                    break;
                }
                case MSG_CANCEL:
                    cancelOnMainThread();
                    break;
                case MSG_RELEASE_FRAME_RATE_HANDLE:
                    releaseFrameRateHandle();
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
            if (mHasReleased) {
                return;
            }
            switch (msg.what) {
                case MSG_SET_CANVAS_SIZE:
                    realSetCanvasSize(msg.arg1, msg.arg2, (Rect) msg.obj);
                    break;
                case MSG_UNDO:
                    DrawModule.this.realUndo(msg.arg1 == 1);
                    break;
                case MSG_REDO:
                    realRedo();
                    break;
                case MSG_CLEAR_LASSO_MODE:
                    mLassoHelper.clearLassoMode();
                    break;
                case MSG_CLEAR_CANVAS:
                    realClearCanvas(false);
                    break;
                case MSG_PROCESS_TOUCH_EVENT:
                    processTouchEvent((MotionEvent) msg.obj);
                    break;
                case MSG_SAVE:
                    realSave((String) msg.obj);
                    break;
                case MSG_LOAD: {
                    Bundle tapeBundle = msg.getData();
                    String loadPath = tapeBundle.getString("load_path");
                    TapeState tapeState = (TapeState) tapeBundle.getSerializable("tape_state");
                    realLoad(loadPath, tapeState);
                    break;
                }
                case MSG_SET_PEN:
                    realSetPen((Pen) msg.obj);
                    break;
                case MSG_SET_BASE_LAYER:
                    realSetBaseLayer((Bitmap) msg.obj);
                    break;
                case MSG_STRETCH_CANVAS_TOP:
                    realStretchCanvasTop(msg.arg1, msg.arg2);
                    break;
                case MSG_STRETCH_CANVAS_BOTTOM:
                    realStretchCanvasBottom(msg.arg1, msg.arg2);
                    break;
                case MSG_CLEAR_STEP:
                    realClearStep();
                    break;
                case MSG_PART_REDRAW_AREAS: {
                    Bundle redrawBundle = msg.getData();
                    int canvasWidth = redrawBundle.getInt("canvas_width");
                    int canvasHeight = redrawBundle.getInt("canvas_height");
                    Rect visibleRect = redrawBundle.getParcelable("visible_rect");
                    List<RectF> drawAreaList = redrawBundle.getParcelableArrayList("draw_areas");
                    partRedraw(canvasWidth, canvasHeight, visibleRect, drawAreaList);
                    break;
                }
                case MSG_PART_REDRAW_BACKGROUND_INVISIBLE_AREAS:
                    realDrawInVisibleBackground(DrawModule.this.getCurAndFormulaStrokes(), true);
                    break;
                case MSG_CHANGE_LASSO_COLOR: {
                    // Lasso state is read when the message is handled, not when it was sent; only
                    // the target color travels in arg1.
                    long changeColorId = mLassoHelper.getChangeColorId();
                    int targetColor = msg.arg1;
                    List<Long> lassoStrokeIdList = mLassoHelper.getLassoStrokeIdList();
                    Set<Integer> lassoColorSet = mLassoHelper.getLassoColorSet();
                    boolean adjustSizeMode = mLassoHelper.isAdjustSizeMode();
                    PointF adjustCenterPoint = mLassoHelper.getAdjustCenterPoint();
                    float rotateAngle = mLassoHelper.getRotateAngle();
                    float scaleFactor = mLassoHelper.getScaleFactor();
                    // The lasso color set is updated only when the color change reports success.
                    if (mChangeColorHelper
                            .realChangeLassoColor(changeColorId, targetColor, lassoStrokeIdList, lassoColorSet,
                                    adjustSizeMode, rotateAngle, scaleFactor, adjustCenterPoint)) {
                        mLassoHelper.updateLassoColorSet(targetColor);
                    }
                    break;
                }
                case MSG_DRAW_BY_DOODLE_RECORDER:
                    DrawModule.this.realDrawByDoodleRecorder((DoodleRecorder) msg.obj);
                    break;
                case MSG_BEAUTIFY_STROKE_LIST: {
                    Bundle beautifyBundle = msg.getData();
                    long beautifyId = beautifyBundle.getLong("beautify_id");
                    String fontName = beautifyBundle.getString("beautify_font_name");
                    int beautifyLevel = beautifyBundle.getInt("beautify_level");
                    RectF lassoStrokeBound = mLassoHelper.getLassoStrokeBound();
                    // The beautify id list is copied, so the helper works on its own list. The
                    // other lasso values are read live at handling time.
                    ArrayList beautifyStrokeIdList = new ArrayList<>(
                            mLassoHelper.getLassoStrokeIdListForBeautify());
                    List<Long> lassoStrokeIdList = mLassoHelper.getLassoStrokeIdList();
                    float scaleRatio = getPenSizeScaleRatioForCanvas(mCurCanvasWidth);
                    mBeautifyHelper
                            .beautifyStrokeList(beautifyId, beautifyStrokeIdList, fontName, beautifyLevel,
                                    mLassoHelper.getRotateAngle(),
                                    mLassoHelper.getScaleRatio(),
                                    mLassoHelper.getAdjustCenterPoint(),
                                    lassoStrokeBound, lassoStrokeIdList, scaleRatio);
                    break;
                }
                default:
                    break;
            }
        }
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
            LogUtil.d(TAG, "realRedo: change color, id list size=" + strokeIds.size());
            List<Stroke> strokeList = DoodleUtil.findStrokeListById(mCurStrokeList, strokeIds);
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
            LogUtil.d(TAG, "ChangeColorStepProcessor processRedo:: bound->" + strokeBound);
            partRedraw(strokeBound);
        }

        @Override
        public void processUndo(BaseStep step) {
            ChangeColorStep changeColorStep = (ChangeColorStep) step;
            List<Long> strokeIds = changeColorStep.getStrokeIdList();
            List<Integer> colors = changeColorStep.getStrokeColorList();
            LogUtil.d(TAG,
                    "ChangeColorStepProcessor processUndo: change color, id list size=" + strokeIds.size()
                    + ", color list size=" + colors.size());
            // Undo stops before any change when the id list and the saved color list differ in
            // length.
            if (strokeIds.size() != colors.size()) {
                return;
            }

            commonPreProcess("12", true);
            List<Stroke> strokeList = DoodleUtil.findStrokeListById(mCurStrokeList, strokeIds);
            changeStrokeColor(strokeList, colors);

            // 颜色变动后需要按照区域重新绘制
            RectF strokeBound = calculateStrokeBound(strokeList);
            LogUtil.d(TAG, "ChangeColorStepProcessor processUndo:: bound->" + strokeBound);
            partRedraw(strokeBound);
        }
    }

    private class BeautifyStepProcessor extends BaseStepProcessor {
        @Override
        public void processRedo(BaseStep step) {
            LogUtil.d(TAG, "realRedo: beautify");
            BeautifyStep beautifyStep = (BeautifyStep) step;
            List<Long> originStrokeIdList = beautifyStep.getOriginStrokeIdList();
            List<Stroke> beautifyStrokeList = beautifyStep.getBeautifyStrokeList();
            List<Stroke> strokeList = DoodleUtil.findStrokeListById(mCurStrokeList,
                    originStrokeIdList);
            // 设置标记清除笔迹
            for (Stroke stroke : strokeList) {
                if (stroke.getPen().getPenType() == 100) {
                    continue;
                }
                stroke.setClearByDelete(true);
            }
            // The beautified strokes are appended, so they draw above the existing ones.
            mCurStrokeList.addAll(beautifyStrokeList);

            // 计算原始笔迹区域和美化后的笔迹区域，用于局部刷新
            RectF originStrokeBound = DoodleUtil.getBoundOfStrokeList(strokeList,
                    getPenSizeScaleRatioForCanvas(mCurCanvasWidth), false);
            RectF beautifyStrokeBound = DoodleUtil.getBoundOfStrokeList(beautifyStrokeList,
                    getPenSizeScaleRatioForCanvas(mCurCanvasWidth), false);
            // The redraw area must cover both the old strokes being cleared and the new ones being
            // drawn. Either bound alone would leave stale or missing pixels.
            RectF canvasRectF = MathUtil.union(originStrokeBound, beautifyStrokeBound);
            partRedraw(canvasRectF);
        }

        @Override
        public void processUndo(BaseStep step) {
            LogUtil.d(TAG, "realUndo: beautify");
            BeautifyStep beautifyStep = (BeautifyStep) step;
            List<Long> originStrokeIdList = beautifyStep.getOriginStrokeIdList();
            List<Stroke> beautifyStrokeList = beautifyStep.getBeautifyStrokeList();
            List<Stroke> strokeList = DoodleUtil.findStrokeListById(mCurStrokeList,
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
                mCurStrokeList.remove(stroke);
            }

            // 计算原始笔迹区域和美化后的笔迹区域，用于局部刷新
            RectF originStrokeBound = DoodleUtil.getBoundOfStrokeList(strokeList,
                    getPenSizeScaleRatioForCanvas(mCurCanvasWidth), false);
            RectF beautifyStrokeBound = DoodleUtil.getBoundOfStrokeList(beautifyStrokeList,
                    getPenSizeScaleRatioForCanvas(mCurCanvasWidth), false);
            // The same union of bounds as redo is used, so undo repaints exactly the area redo
            // touched.
            RectF canvasRectF = MathUtil.union(originStrokeBound, beautifyStrokeBound);
            partRedraw(canvasRectF);
        }
    }

    /**
     * Redoes and undoes a drawing step by adding or removing its strokes in the current stroke
     * list.
     */
    private class DrawStepProcessor extends BaseStepProcessor {
        @Override
        public void processRedo(BaseStep step) {
            LogUtil.d(TAG, "realRedo: draw");
            DrawStep drawStep = (DrawStep) step;
            List<Stroke> strokeList = drawStep.getStrokeList();
            vCodeForDrawStep(drawStep.getStepType(), strokeList, "2");
            // Redone strokes are appended to the end of the list, so they draw above all existing
            // strokes.
            mCurStrokeList.addAll(strokeList);
            drawStrokeList(strokeList);
        }

        @Override
        public void processUndo(BaseStep step) {
            DrawStep drawStep = (DrawStep) step;
            List<Stroke> strokeList = drawStep.getStrokeList();
            vCodeForDrawStep(drawStep.getStepType(), strokeList, "1");
            // When the step holds the live stroke list itself, clearing it gives the same result
            // as removing every element.
            if (mCurStrokeList != strokeList) {
                // The HashSet copy makes each contains check constant time, so the removal stays
                // linear in the list size.
                mCurStrokeList.removeAll(new HashSet<>(strokeList));
            } else {
                mCurStrokeList.clear();
            }
            redrawStrokeList(strokeList);
        }
    }

    /**
     * Redoes and undoes a scale of the step's strokes about the step's centre point.
     */
    private class ScaleStepProcessor extends BaseStepProcessor {
        private void applyScaling(ScaleStep step, List<Stroke> strokeList, boolean isUndo) {
            LogUtil.d(TAG, "scaleFactor: " + step.getScaleFactor());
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

            List<Stroke> strokeList = getAffectedStrokes(scaleStep.getStrokeIdList());
            // Bounds are taken before and after the transform so the redraw covers both the old
            // and the new area.
            RectF oldRect = calculateStrokeBound(strokeList);
            applyScaling(scaleStep, strokeList, isUndo);
            RectF newRect = calculateStrokeBound(strokeList);
            updateRedrawArea(oldRect, newRect);
        }

        @Override
        public void processRedo(BaseStep step) {
            LogUtil.d(TAG, "realRedo: scale");
            ScaleStep scaleStep = (ScaleStep) step;
            processScale(scaleStep, false);
        }

        @Override
        public void processUndo(BaseStep step) {
            LogUtil.d(TAG, "realRedo: scale");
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

            List<Stroke> strokeList = getAffectedStrokes(rotateStep.getStrokeIdList());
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
                Stroke stroke = DoodleUtil.findStrokeById(mCurStrokeList, id);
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
            LogUtil.d(TAG, "realRedo: move");
            MoveStep moveStep = (MoveStep) step;
            processMove(moveStep, false);
        }

        @Override
        public void processUndo(BaseStep step) {
            LogUtil.d(TAG, "realUndo: move");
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
            synchronized (mEraserHelper.getLockForCurEraseStrokeList()) {
                mEraserHelper.drawBaseLayerEraser(mCurCanvasWidth);
            }
        }

        private List<Stroke> buildDeleteStrokes(List<Long> strokeIdList, boolean isUndo) {
            List<Stroke> deleteStrokeList = new ArrayList<>();
            if (strokeIdList != null && !strokeIdList.isEmpty()) {
                List<Stroke> foundStrokeList = DoodleUtil.findStrokeListById(mCurStrokeList,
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
            invalidate();

            if (mDrawStatusListener != null) {
                mDrawStatusListener
                        .onStepChanged(isUndo ? StepType.UNDO : StepType.REDO);
            }
        }

        private void performBaseLayerAction(boolean isUndo, List<Long> strokeIdList) {
            // The flag is set to the target state before the bitmap work.
            mEraserHelper.setHasClearBaseLayer(!isUndo);
            if (isUndo) {
                drawEraserOnBaseLayer();
            } else {
                mEraserHelper.recycleBaseLayerBitmap();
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
                if (mEraserHelper.getBaseLayer() == null) {
                    return;
                }
                // This acts only when the current state differs from the target: undo needs a
                // cleared base layer and redo needs an uncleared one. Repeating the same direction
                // therefore does nothing.
                if (isUndo == mEraserHelper.hasClearBaseLayer()) {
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
            LogUtil.d(TAG, "realRedo: delete");
            DeleteStep deleteStep = (DeleteStep) step;
            handleDeleteOperation(deleteStep, false);
        }

        @Override
        public void processUndo(BaseStep step) {
            LogUtil.d(TAG, "DeleteStepProcessor processUndo");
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
            LogUtil.d(TAG, "realRedo: eraser");
            PointEraseStep pointEraseStep = (PointEraseStep) step;
            commonPreProcess("5", false);
            // The base layer is restored before any stroke-level change.
            mEraserHelper.redoForBaseLayer();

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
                        int index = mCurStrokeList.indexOf(originStroke);
                        for (int i = 0; i < elementList.size(); ++i) {
                            mCurStrokeList.add(index + 1 + i, elementList.get(i));
                        }
                        mCurStrokeList.remove(originStroke);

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
                invalidate();

                if (mDrawStatusListener != null) {
                    mDrawStatusListener.onStepChanged(StepType.REDO);
                }
            }
        }

        @Override
        public void processUndo(BaseStep step) {
            LogUtil.d(TAG, "PointEraseStepProcessor processUndo: eraser");
            PointEraseStep pointEraseStep = (PointEraseStep) step;
            commonPreProcess("5", true);
            mEraserHelper.undoForBaseLayer();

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
                        int index = mCurStrokeList.indexOf(elementList.get(0));
                        // This leaves without touching the remaining records and without a redraw.
                        if (index < 0) {
                            LogUtil.e(TAG,
                                    "PointEraseStepProcessor processUndo: index is invalid");
                            return;
                        }
                        mCurStrokeList.add(index, originStroke);
                        for (Stroke stroke : elementList) {
                            mCurStrokeList.remove(stroke);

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
                invalidate();

                if (mDrawStatusListener != null) {
                    mDrawStatusListener.onStepChanged(StepType.UNDO);
                }
            }
        }
    }

    /**
     * Shared reporting and partial redraw helpers for all step processors.
     */
    private abstract class BaseStepProcessor implements StepProcessor {
        protected void commonPreProcess(String typeCode, boolean isUndo) {
            // Undo reports "1" and redo reports "2", the same codes the draw step uses.
            VCodeUtils.undoRedoVCodeEvent(typeCode, isUndo ? "1" : "2", mContext);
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
            DrawModule.this.partRedraw(mCurCanvasWidth, mCurCanvasHeight,
                    new Rect(mContentViewVisibleRect),
                    bound, true, true, false, false, false,
                    false, false);
        }
    }
}
