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
                    invokeCheckVisibleRectChangedInternal();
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
            mMainHandler.post(() -> setIsBluetoothPenConnectedFor(true));
        }

        @Override
        public void onDisconnected() {
            LogUtil.d(TAG, "pen connection callback: onDisconnected");
            mMainHandler.post(() -> setIsBluetoothPenConnectedFor(false));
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
                setIsBluetoothPenConnectedFor(penConnectionStatus == VivoStylusGestureManager.PenConnectionStatus.CONNECTED);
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
                canvasForLasso.setNightMode(0);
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
                mMainHandler.post(() -> onLassoRedrawn(bitmapOfLasso, rectOfLassoAfterBoardSizeChanged, lassoScale));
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
        mMainHandler.post(new RedrawCompleteRunnable(this, isFromCanvasSizeChange, isFromLoad,
                width, height, hasTape, lassoBitmap, allStrokes, result));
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

}
