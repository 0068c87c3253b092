/*
 * Turns the touch stream of a drawing view into input for a draw module, and adds prediction,
 * stroke thinning, shape recognition and a pressure-triggered eraser on top. touchEvent is the
 * entry point: it rebuilds cancels from the last seen event and drops events until a down arrives.
 * It then runs the pressure eraser state machine, which may rewrite the event's action, and then
 * prediction and shape recognition, before forwarding the event or its thinned history to the draw
 * module. Shape recognition collects move points on the calling thread and debounces recognize and
 * draw messages on a private engine thread; results come back through onShapeRecognized and are
 * applied on the main looper. The point list and the shape result are shared across threads and
 * guarded by their own locks. start must run before drawing and release after, since the
 * constructor builds the modules but does not create them.
 */
package com.vivo.penengine.engine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.doodle.engine.entity.DoodleRecorder;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.doodle.engine.entity.Point;
import com.vivo.penengine.common.entity.TapeState;
import com.vivo.penengine.common.util.Constants;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.MathUtil;
import com.vivo.penengine.common.util.ReflectUtil;
import com.vivo.penengine.common.util.SystemPropertiesUtils;
import com.vivo.penengine.common.util.WindowUtil;
import com.vivo.penengine.engine.algorithm.AlgorithmFactory;
import com.vivo.penengine.engine.algorithm.IAlgorithmModule;
import com.vivo.penengine.engine.algorithm.ShapeRecognizeListener;
import com.vivo.penengine.engine.draw.DrawModule;
import com.vivo.penengine.engine.draw.DrawModuleCallback;
import com.vivo.penengine.engine.draw.IDrawModule;
import com.vivo.penengine.engine.draw.smart.general.callback.SmartOperationListener;
import com.vivo.penengine.engine.entity.ShapeData;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.engine.listener.LassoOperationListener;
import com.vivo.penengine.engine.listener.UndoRedoStackChangedListener;
import com.vivo.penengine.engine.util.DoodleUtil;
import com.vivo.penengine.engine.util.PressureUtil;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import com.vivo.penengine.toolpicker.util.VCodeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DoodleEngine implements IDoodleEngine, ShapeRecognizeListener {
    private static final String TAG = "DoodleEngine";
    /**
     * Within one gesture, history samples 1 to 4 go to the draw module unfiltered, because the
     * counter is pre-incremented and compared with strict less-than.
     */
    private static final int MOVE_EVENT_FILTER_SKIP_COUNT = 5;
    /**
     * Past the unfiltered samples, one of every this many move samples is forwarded and the rest
     * are dropped.
     */
    private static final int FILTER_NUM_FOR_STYLUS_EVENT = 3;

    private final View mContentView;
    private final IDrawModule mDrawModule;
    private final IAlgorithmModule mAlgorithmModule;
    private final Pen mCurrentPen;
    private DrawStatusListener mDrawStatusListener;
    /**
     * Set on a down whose tool is a stylus; cleared on the tracked pointer's up, on any ACTION_UP
     * and on cancel.
     */
    private boolean mIsStylusTouching;
    /**
     * Pointer id of the latest down; moves from any other pointer skip prediction and shape
     * recognition.
     */
    private int mDownPointId = -1;
    /**
     * Coordinates of the latest processed event, used to re-anchor the shape recognition point
     * when a shape result is applied.
     */
    private float mCurX;
    private float mCurY;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mEnablePredict = true;
    private boolean mEnableMarkPenDrawLine;
    private HandlerThread mEngineThread;
    private EngineHandler mEngineHandler;
    /**
     * Gate that drops every event until an ACTION_DOWN opens it; up and cancel close it again.
     */
    private boolean mHasDownEvent;
    /**
     * Starts at -1 so the first setCanvasSize call never matches, because sizes must be positive.
     */
    private int mCurCanvasWidth = -1;
    private int mCurCanvasHeight = -1;
    private boolean mEnableShapeRecognize = true;
    private ShapeData mShapeData;
    /**
     * Anchor for the debounce of shape recognition; -1 until the first reschedule and after each
     * reset.
     */
    private float mShapeRecognizeX = -1;
    private float mShapeRecognizeY = -1;
    /**
     * Set once a non-empty shape result arrives; it blocks further rescheduling and cancels a
     * pending pressure eraser activation.
     */
    private boolean mHasShapeRecognizeData;
    private int mShapeDrawToCanvasDelayTime = SHAPE_DRAW_TO_CANVAS_DELAY_TIME;
    private float mShapeRecognizeOffset = SHAPE_RECOGNIZE_OFFSET;
    /**
     * Appended by move handling on the touch thread and copied on the engine thread, so every
     * access holds mLockForShapePoints.
     */
    private final List<Point> mPointsForShapeRecognize = new ArrayList<>();
    private final Object mLockForShapePoints = new Object();
    private ShapeRecognizeListener mShapeRecognizeListener;
    /**
     * With mIsRecognizeFirst set, mHasSendToRecognize limits recognition to one request per stroke
     * until resetShapeRecognizeData clears it.
     */
    private boolean mIsRecognizeFirst = false;
    private boolean mHasSendToRecognize = false;
    private int mMoveEventCount;
    private int mCountForFilterEvent = 0;
    /**
     * mLastEraseType records the outgoing pen type when an eraser (type 6 or 7) is replaced;
     * mLastPenType records any other outgoing type and starts at 2.
     */
    private int mLastEraseType;
    private int mLastPenType = 2;
    /**
     * Both durations are in event-time milliseconds: holding still for 800 ms while moving, or 500
     * ms at the press point, switches to the eraser.
     */
    private final static long MIN_DURATION_TO_ACTIVATE_MOVE = 800L;
    private final static long MIN_DURATION_TO_ACTIVATE_CLICK = 500L;
    private final static float SHAPE_RECOGNIZE_OFFSET = 10.0F;
    private final static int SHAPE_DRAW_TO_CANVAS_DELAY_TIME = 700;
    private final static int SHAPE_RECOGNIZE_DELAY_TIME = 300;
    private final static int MSG_SHAPE_RECOGNIZE = 513;
    private final static int MSG_SHAPE_DRAW_TO_CANVAS = 514;
    /**
     * Radius in raw screen pixels, compared squared, within which the pen counts as not having
     * moved.
     */
    private static final float PRESSURE_DISTANCE_THRESHOLD = 10f;
    /**
     * Threshold = 0.8 - 0.175 * sensitivity; the default sensitivity 4 gives 0.8 - 0.7 = 0.1, and
     * sensitivity 1 gives 0.625.
     */
    private static final float PRESSURE_THRESHOLD_BASE = 0.8f;
    private static final float PRESSURE_THRESHOLD_STEP_SIZE = 0.175f;
    /**
     * Chosen on each down: 0.85 for a stylus, 1.8 for any other tool.
     */
    private float mPredictRate = 0.85f;
    private final Object mLockForShapeData = new Object();
    /**
     * Starts at END, so the state machine does nothing until a doodle-pen down moves it to START.
     */
    private PressureEraserStatus currentPressureEraserStatus = PressureEraserStatus.END;
    private float mRealPressureThreshold;
    /**
     * mPressureDownPoint is the down position used for the distance checks; mPressureFirstPoint is
     * the first sample at or above the threshold and times the click hold.
     */
    private PressureEraserTrackingPoint mPressureFirstPoint;
    private PressureEraserTrackingPoint mPressureDownPoint;
    /**
     * Sliding window of samples above the threshold, oldest first, used by CHECK_MOVING to detect
     * a steady hold.
     */
    private final List<PressureEraserTrackingPoint> pressureEraserTrackingPoints =
            new ArrayList<>();
    /**
     * Previous processed pressure, fed into the move-pressure processing of the next sample.
     */
    private float mLastPressure;
    private boolean mIsPressureSensitiveEraserEnabled;
    private int mPressureSensitivity = 4;
    /**
     * Pen type to restore when the temporary eraser stroke ends; -1 until the eraser has been
     * triggered.
     */
    private int mPressureEraserTempPenType = -1;
    /**
     * Copy of the last event that was neither up nor cancel, used to give a later cancel real
     * coordinates.
     */
    private MotionEvent mLastEvent;

    /**
     * The draw and algorithm modules are built here but only created in start; the engine thread
     * is started here and quit in release.
     */
    public DoodleEngine(View view) {
        mContentView = view;
        // Shape recognition stays on unless the context is an Activity with a component name whose
        // class is in Constants.DISALLOW_SHAPE_RECOGNIZE_ACTIVITY.
        boolean enableShapeRecognize = !(mContentView.getContext() instanceof Activity)
                || ((Activity) mContentView.getContext()).getComponentName() == null || !(
                Constants.DISALLOW_SHAPE_RECOGNIZE_ACTIVITY.contains(
                        ((Activity) mContentView.getContext()).getComponentName().getClassName()));
        LogUtil.d(TAG, "enable shape recognize="+enableShapeRecognize);
        // The draw module must exist before mCurrentPen is read from it, and the algorithm module
        // before enableShapeRecognize registers this engine as its listener.
        mDrawModule = new DrawModule(mContentView);
        mAlgorithmModule = AlgorithmFactory.getAlgorithmModule(mContentView.getContext());
        enableShapeRecognize(enableShapeRecognize);
        setIsRecognizeFirst(true);
        // The engine keeps the pen object returned here, and every pen-type check in this class
        // reads it.
        mCurrentPen = mDrawModule.getCurrentPen();
        enablePredict(true);
        // Shape recognize and draw messages run on this thread's looper instead of the main
        // looper.
        mEngineThread = new HandlerThread("engine-thread");
        mEngineThread.start();
        mEngineHandler = new EngineHandler(mEngineThread.getLooper(), this);
    }

    /**
     * Pressure eraser flow: START waits for pressure at or above the threshold near the down
     * point. CHECK_CLICKING times a still press, and CHECK_MOVING looks for a steady hold after
     * the pen has left the 10 px radius. PEN_CHANGE means the stroke was ended so the eraser can
     * take over, ERASER_ACTIVATED covers the eraser stroke, and END is idle.
     */
    private enum PressureEraserStatus {
        START,
        CHECK_CLICKING,
        CHECK_MOVING,
        PEN_CHANGE,
        ERASER_ACTIVATED,
        END
    }

    /**
     * Raw screen position and event time of one stylus sample.
     */
    private static class PressureEraserTrackingPoint {
        float x, y;
        long time;

        public PressureEraserTrackingPoint(float x, float y, long time) {
            this.x = x;
            this.y = y;
            this.time = time;
        }
    }

    /**
     * Compares squared distances so no square root is needed; an offset of (6, 8) gives 36 + 64 =
     * 100, which is within 10 * 10 and so passes.
     */
    private boolean meetDistanceCondition(float x, float y,
            PressureEraserTrackingPoint referencePoint) {
        float currentX = referencePoint.x;
        float currentY = referencePoint.y;
        return (x - currentX) * (x - currentX) + (y - currentY) * (y - currentY)
                <= PRESSURE_DISTANCE_THRESHOLD * PRESSURE_DISTANCE_THRESHOLD;
    }

    /**
     * Same squared-distance test as above, between two tracked samples.
     */
    private boolean meetDistanceCondition(PressureEraserTrackingPoint point,
            PressureEraserTrackingPoint referencePoint) {
        float referenceX = referencePoint.x;
        float referenceY = referencePoint.y;
        float currentX = point.x;
        float currentY = point.y;
        return (currentX - referenceX) * (currentX - referenceX) + (currentY - referenceY)
                * (currentY - referenceY)
                <= PRESSURE_DISTANCE_THRESHOLD * PRESSURE_DISTANCE_THRESHOLD;
    }

    /**
     * Holds the engine weakly so queued messages do not keep it alive; once the engine is
     * collected, messages are dropped.
     */
    private static class EngineHandler extends Handler {
        private final WeakReference<DoodleEngine> mReference;

        EngineHandler(Looper looper, DoodleEngine doodleEngine) {
            super(looper);
            mReference = new WeakReference<>(doodleEngine);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DoodleEngine engine = mReference.get();
            if (engine == null) {
                return;
            }
            // In recognize-first mode only the first message of a stroke sends points; later ones
            // return until resetShapeRecognizeData clears mHasSendToRecognize.
            if (msg.what == MSG_SHAPE_RECOGNIZE) {
                LogUtil.d(TAG, "shape recognize: recognize first="+engine.mIsRecognizeFirst+", has recognized="+engine.mHasSendToRecognize);
                if (engine.mIsRecognizeFirst && engine.mHasSendToRecognize) {
                    return;
                }
                synchronized (engine.mLockForShapePoints) {
                    int size = engine.mPointsForShapeRecognize.size();
                    if (size < 1) {
                        return;
                    }
                    // Copies every point except the newest; with 5 collected points, the first 4
                    // are sent, and with a single point the list is empty.
                    List<Point> pointList = new ArrayList<>();
                    for (int i = 0; i < size - 1; ++i) {
                        pointList.add(engine.mPointsForShapeRecognize.get(i));
                    }
                    // The callback is registered before the bind request and clears itself before
                    // recognizing, so one registration issues at most one recognition.
                    engine.mAlgorithmModule.setOnShapeServiceConnectedCallback(
                            () -> {
                                engine.mAlgorithmModule.setOnShapeServiceConnectedCallback(
                                        null);
                                engine.mAlgorithmModule.doShapeRecognize(pointList);
                            });
                    engine.mAlgorithmModule.bindShapeServiceIfNeed();
                }
                engine.mHasSendToRecognize = true;
            } else if (msg.what == MSG_SHAPE_DRAW_TO_CANVAS) {
                // Copies the result under the lock so a concurrent reset cannot change it while it
                // is handed on; an external listener decides by its return value whether the copy
                // is applied, and without one it is always applied.
                ShapeData shapeData;
                synchronized (engine.mLockForShapeData) {
                    if (engine.mShapeData == null) {
                        return;
                    }
                    LogUtil.d(TAG, "shape draw to canvas");
                    shapeData = new ShapeData(engine.mShapeData);
                }
                if (engine.mShapeRecognizeListener != null) {
                    if (engine.mShapeRecognizeListener.onShapeRecognized(shapeData)) {
                        engine.updateShapeData(shapeData);
                    }
                } else {
                    engine.updateShapeData(shapeData);
                }
            }
        }
    }

    /**
     * A copy is obtained because the framework may reuse the delivered event; up and cancel clear
     * it so a cancel arriving after a finished gesture is not rebuilt from stale data.
     */
    private void updateLastEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP
                && event.getAction() != MotionEvent.ACTION_CANCEL) {
            mLastEvent = MotionEvent.obtain(event);
        } else {
            mLastEvent = null;
        }
    }

    /**
     * Prediction, shape recognition and input-rate boosting apply only to pen types 1 through 5.
     */
    private boolean isNeedPredict() {
        if (mCurrentPen == null) {
            return false;
        }
        return mCurrentPen.getPenType() == 1 || mCurrentPen.getPenType()
                == 2 || mCurrentPen.getPenType()
                == 3 || mCurrentPen.getPenType()
                == 4 || mCurrentPen.getPenType()
                == 5;
    }

    /**
     * For a cancel, the event's action is rewritten to UP for the estimator and the predicted
     * point is cleared with null instead of being shown.
     */
    private void predictorPoint(MotionEvent event) {
        if (!mEnablePredict) {
            return;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int temp = event.getToolType(event.getActionIndex());
            mPredictRate = (temp == MotionEvent.TOOL_TYPE_STYLUS) ? 0.85f : 1.8f;
        }
        boolean needPause = false;
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            event.setAction(MotionEvent.ACTION_UP);
            needPause = true;
        }
        Point resPoint =
                mAlgorithmModule.computeEstimatePoint(event, mPredictRate, true);
        mDrawModule.setPredictPoint(needPause ? null : resPoint);
    }

    /**
     * Runs only with a connected Bluetooth pen and when isProjectDPD2106 is false, and only for
     * stylus events while the feature is enabled and a status listener is set. Raw coordinates
     * keep distances independent of view scrolling. States PEN_CHANGE and ERASER_ACTIVATED rewrite
     * the event's action in place, so the draw module ends the pen stroke and then starts an
     * eraser stroke.
     */
    private void processEventForPressureEraser(MotionEvent event) {

        if (mDrawModule.isBluetoothPenConnected() && !SystemPropertiesUtils.isProjectDPD2106()) {
            if (event.getToolType(event.getActionIndex()) != MotionEvent.TOOL_TYPE_STYLUS) {
                return;
            }
            if (!mIsPressureSensitiveEraserEnabled || mDrawStatusListener == null) {
                return;
            }
            float currentX = event.getRawX();
            float currentY = event.getRawY();
            float currentPressure = event.getPressure();
            long currentTime = event.getEventTime();
            // A doodle-pen down restarts the machine and recomputes the threshold from the current
            // sensitivity; with any other pen the status is left as it was.
            if (mCurrentPen.isDoodlePen() && (event.getAction() == MotionEvent.ACTION_DOWN
                    || event.getAction() == MotionEvent.ACTION_POINTER_DOWN)) {
                currentPressureEraserStatus = PressureEraserStatus.START;
                mRealPressureThreshold = PRESSURE_THRESHOLD_BASE
                        - PRESSURE_THRESHOLD_STEP_SIZE * mPressureSensitivity;
                pressureEraserTrackingPoints.clear();
                mPressureDownPoint = new PressureEraserTrackingPoint(
                        currentX, currentY, currentTime);
                mPressureFirstPoint = null;
            }
            switch (currentPressureEraserStatus) {
                case START:
                    // Leaving the 10 px radius around the down point switches to hold-while-moving
                    // detection.
                    if (!meetDistanceCondition(currentX, currentY, mPressureDownPoint)) {
                        LogUtil.d(TAG, "distance condition break, to CHECK_MOVING");
                        currentPressureEraserStatus = PressureEraserStatus.CHECK_MOVING;
                        break;
                    }
                    // Samples below the threshold discard any partial click so that timing
                    // restarts at the next firm sample.
                    if (currentPressure < mRealPressureThreshold) {
                        mPressureFirstPoint = null;
                        pressureEraserTrackingPoints.clear();
                        break;
                    }
                    LogUtil.d(TAG, "pressure greater than threshold, to CHECK_CLICKING");
                    mPressureFirstPoint = new PressureEraserTrackingPoint(
                            currentX, currentY, currentTime);
                    currentPressureEraserStatus = PressureEraserStatus.CHECK_CLICKING;
                    pressureEraserTrackingPoints.add(mPressureFirstPoint);
                    break;
                case CHECK_CLICKING:
                    if (!meetDistanceCondition(currentX, currentY, mPressureDownPoint)) {
                        LogUtil.d(TAG, "distance condition break, to CHECK_MOVING");
                        currentPressureEraserStatus = PressureEraserStatus.CHECK_MOVING;
                        break;
                    }
                    if (currentPressure < mRealPressureThreshold) {
                        LogUtil.d(TAG, "pressure less than threshold, to START");
                        currentPressureEraserStatus = PressureEraserStatus.START;
                        pressureEraserTrackingPoints.clear();
                        break;
                    }
                    // A press held still and firm for 500 ms triggers: a first sample at t=1000
                    // and a current one at t=1500 give 500 >= 500.
                    if (currentTime - mPressureFirstPoint.time
                            >= MIN_DURATION_TO_ACTIVATE_CLICK) {
                        // A shape recognition result wins; the machine idles at END until the next
                        // doodle-pen down.
                        if (mHasShapeRecognizeData) {
                            LogUtil.d(TAG, "mHasShapeRecognizeData=true, status to END");
                            currentPressureEraserStatus = PressureEraserStatus.END;
                            break;
                        }
                        LogUtil.d(TAG, "PressureEraser: status to PEN_CHANGE");
                        currentPressureEraserStatus = PressureEraserStatus.PEN_CHANGE;
                        // Ending the pen stroke here lets touchEvent switch to the eraser when it
                        // sees this UP.
                        event.setAction(MotionEvent.ACTION_UP);
                    }
                    pressureEraserTrackingPoints.add(new PressureEraserTrackingPoint(
                            currentX, currentY, currentTime));
                    break;
                case CHECK_MOVING:
                    // Any weak sample empties the window, so a hold has to be firm throughout.
                    if (currentPressure < mRealPressureThreshold) {
                        pressureEraserTrackingPoints.clear();
                        break;
                    }

                    pressureEraserTrackingPoints.add(new PressureEraserTrackingPoint(
                            currentX, currentY, currentTime));
                    // The newest sample sits at the last index and the oldest at index 0. While
                    // they span at least 800 ms, the method triggers if every later sample lies
                    // within 10 px of the oldest; otherwise it drops the oldest and retries. With
                    // samples at 0, 100 and 820 ms and the 100 ms one 15 px away, the 0 ms sample
                    // is dropped, and 720 ms is then too short, so the method waits.
                    while (pressureEraserTrackingPoints.size() > 1) {
                        PressureEraserTrackingPoint startPoint = pressureEraserTrackingPoints.get(
                                pressureEraserTrackingPoints.size() - 1);
                        PressureEraserTrackingPoint endPoint = pressureEraserTrackingPoints.get(0);
                        if (startPoint.time - endPoint.time < MIN_DURATION_TO_ACTIVATE_MOVE) {
                            break;
                        }
                        if (pressureEraserTrackingPoints.stream().skip(1).allMatch(
                                point -> meetDistanceCondition(endPoint, point))
                                && !mHasShapeRecognizeData) {
                            LogUtil.d(TAG, "PressureEraser: status to PEN_CHANGE");
                            currentPressureEraserStatus = PressureEraserStatus.PEN_CHANGE;
                            event.setAction(MotionEvent.ACTION_UP);
                            break;
                        }
                        pressureEraserTrackingPoints.remove(0);
                    }
                    break;
                // The event after the rewritten UP becomes a DOWN so the eraser begins drawing at
                // the pen's current position.
                case PEN_CHANGE:
                    LogUtil.d(TAG, "PressureEraser: status to ERASER_ACTIVATED");
                    event.setAction(MotionEvent.ACTION_DOWN);
                    currentPressureEraserStatus = PressureEraserStatus.ERASER_ACTIVATED;
                    break;
            }
        }
    }

    /**
     * Feeds prediction and shape recognition; non-stylus input is ignored unless hand writing with
     * fingers is allowed.
     */
    private void processEventIfNeed(MotionEvent event) {
        if (mCurrentPen == null) {
            return;
        }
        if (event.getToolType(event.getActionIndex()) != MotionEvent.TOOL_TYPE_STYLUS
                && !isCanHandWriting()) {
            return;
        }
        int pointerId = event.getPointerId(event.getActionIndex());
        mCurX = event.getX();
        mCurY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                mIsStylusTouching = event.getToolType(event.getActionIndex())
                        == MotionEvent.TOOL_TYPE_STYLUS;
                mDownPointId = pointerId;
                if (isNeedPredict()) {
                    predictorPoint(event);
                    if (mEnableShapeRecognize) {
                        onShapeRecognizeDown(event);
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // For ACTION_MOVE the action index is 0, so this compares the first pointer with
                // the pointer that went down.
                if (mDownPointId != pointerId) {
                    break;
                }
                if (isNeedPredict()) {
                    predictorPoint(event);
                    if (mEnableShapeRecognize) {
                        onShapeRecognizeMove(event);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (mDownPointId == pointerId) {
                    if (isNeedPredict()) {
                        predictorPoint(event);
                        if (mEnableShapeRecognize) {
                            onShapeRecognizeUp();
                        }
                    }
                    mIsStylusTouching = false;
                }
                // A final ACTION_UP clears the flag even when the tracked pointer differs.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mIsStylusTouching = false;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // cancel is handled like up, so the predicted point is cleared
                predictorPoint(MotionEvent.obtain(event));
                if (mEnableShapeRecognize) {
                    onShapeRecognizeCancel();
                }
                mIsStylusTouching = false;
                break;

        }
    }

    private void onShapeRecognizeDown(MotionEvent event) {
        LogUtil.d(TAG, "recognize down");
        Point point = new Point();
        point.setX(event.getX());
        point.setY(event.getY());
        point.setTime(event.getEventTime());
        point.setAction(event.getAction());
        // Seeds mLastPressure with the processed down pressure so the first move's pressure
        // processing starts from it.
        float realPressure =
                PressureUtil.processDownPressure(event.getPressure(), mCurrentPen.getPenType());
        point.setPressure(realPressure);
        mLastPressure = realPressure;
        point.setType(event.getToolType(event.getActionIndex()));
        MotionEvent.PointerCoords pointerCoords = new MotionEvent.PointerCoords();
        int index = event.getActionIndex();
        event.getPointerCoords(index, pointerCoords);
        // AXIS_TILT is in radians and is converted to degrees, so π/4 becomes 45; non-stylus input
        // gets a fixed 60.
        float tilt =
                (float) (pointerCoords.getAxisValue(MotionEvent.AXIS_TILT) * 180.0F / Math.PI);
        if (event.getToolType(event.getActionIndex()) == MotionEvent.TOOL_TYPE_STYLUS) {
            point.setTilt(tilt);
        } else {
            point.setTilt(60);
        }
        point.setDegree(MathUtil.getRandomDegree());
    }

    /**
     * Every move sample is collected. Rescheduling happens only when MathUtil reports the position
     * beyond mShapeRecognizeOffset from the anchor. Each reschedule clears the shape preview,
     * moves the anchor and replaces both pending messages. Recognition therefore fires 300 ms
     * after the last large movement, and the result is drawn after mShapeDrawToCanvasDelayTime
     * (700 ms by default).
     */
    private void onShapeRecognizeMove(MotionEvent event) {
        Point point = new Point();
        int position = event.getActionIndex();
        point.setType(event.getToolType(position));
        point.setX(event.getX());
        point.setY(event.getY());
        point.setTime(event.getEventTime());
        point.setAction(event.getAction());
        // Pressure is processed against the previous sample's value, which is then replaced by
        // this one.
        float pressure = PressureUtil.processMovePressure(event.getPressure(), mLastPressure,
                mCurrentPen.getPenType());
        point.setPressure(pressure);
        mLastPressure = pressure;
        MotionEvent.PointerCoords pointerCoords = new MotionEvent.PointerCoords();
        event.getPointerCoords(position, pointerCoords);
        float tilt =
                (float) (pointerCoords.getAxisValue(MotionEvent.AXIS_TILT) * 180.0F / Math.PI);
        if (event.getToolType(event.getActionIndex()) == MotionEvent.TOOL_TYPE_STYLUS) {
            point.setTilt(tilt);
        } else {
            point.setTilt(60);
        }
        point.setDegree(MathUtil.getRandomDegree());
        synchronized (mLockForShapePoints) {
            mPointsForShapeRecognize.add(point);
        }
        if (!MathUtil.isBeyondPointBound(mShapeRecognizeX, mShapeRecognizeY, event.getX(),
                event.getY(), mShapeRecognizeOffset)) {
            return;
        }
        mDrawModule.setShapeData(null);
        mShapeRecognizeX = event.getX();
        mShapeRecognizeY = event.getY();
        // Once a result exists, further moves do not reschedule, so the shown shape is not
        // replaced during the stroke; mEngineHandler is null after release.
        if (mEngineHandler != null && !mHasShapeRecognizeData) {
            mEngineHandler.removeCallbacksAndMessages(null);
            mEngineHandler.sendEmptyMessageDelayed(MSG_SHAPE_RECOGNIZE, SHAPE_RECOGNIZE_DELAY_TIME);
            mEngineHandler.sendEmptyMessageDelayed(MSG_SHAPE_DRAW_TO_CANVAS,
                    mShapeDrawToCanvasDelayTime);
        }
    }

    private void onShapeRecognizeUp() {
        LogUtil.d(TAG, "recognize up");
        resetShapeRecognizeData();
    }

    private void onShapeRecognizeCancel() {
        LogUtil.d(TAG, "recognize cancel");
        resetShapeRecognizeData();
    }

    /**
     * Used on both up and cancel: it empties the points, clears the anchor, pending messages and
     * both flags, and drops the stored result, so the next stroke starts fresh.
     */
    private void resetShapeRecognizeData() {
        synchronized (mLockForShapePoints) {
            mPointsForShapeRecognize.clear();
        }
        mShapeRecognizeX = -1;
        mShapeRecognizeY = -1;
        if (mEngineHandler != null) {
            mEngineHandler.removeCallbacksAndMessages(null);
        }
        mHasSendToRecognize = false;
        mHasShapeRecognizeData = false;
        synchronized (mLockForShapeData) {
            mShapeData = null;
        }
    }

    /**
     * Posted to the main looper so the anchor fields and the draw module are touched on the main
     * thread. Moving the anchor to the current position means only movement beyond the offset from
     * here clears the shown shape.
     */
    private void updateShapeData(ShapeData shapeData) {
        mMainHandler.post(() -> {
            if (shapeData != null) {
                mShapeRecognizeX = mCurX;
                mShapeRecognizeY = mCurY;
            }
            if (mDrawModule != null) {
                mDrawModule.setShapeData(shapeData);
            }
            if (shapeData != null) {
                // Reports an event with the recognized shape type through VCodeUtils.
                VCodeUtils.simpleUploadVCodeEvent("type", String.valueOf(shapeData.getType()),
                        "S664|10009", System.currentTimeMillis(), mContentView.getContext());
            }
        });
    }

    @Override
    public void setCanvasScaleRatio(float pageScaleRatio) {
        mDrawModule.setCanvasScaleRatio(pageScaleRatio);
    }

    @Override
    public void lockPenSizeWhenScale(boolean isLock) {
        mDrawModule.lockPenSizeWhenScale(isLock);
    }

    @Override
    public boolean hasTape() {
        return mDrawModule.hasTape();
    }

    @Override
    public boolean isPointInTapePath(float x, float y) {
        return mDrawModule.isPointInTapePath(x, y);
    }

    @Override
    public void visibilityChanged(int visible) {
        mDrawModule.visibilityChanged(visible);
    }

    @Override
    public void windowFocusChanged(boolean hasWindowFocus) {
        mDrawModule.windowFocusChanged(hasWindowFocus);
    }

    @Override
    public void enableInfiniteCanvasMode(boolean enableInfBoardMode, float area) {
        mDrawModule.enableInfiniteCanvasMode(enableInfBoardMode, area);
    }

    @Override
    public void stretchCanvasTop(int px) {
        mDrawModule.stretchCanvasTop(px);
    }

    @Override
    public void stretchCanvasBottom(int px) {
        mDrawModule.stretchCanvasBottom(px);
    }

    @Override
    public void recycleUnnecessaryData() {
        mDrawModule.recycleUnnecessaryData();
    }

    @Override
    public void checkIfNeedUpdateBeautifyFont() {
        mDrawModule.checkIfNeedUpdateBeautifyFont();
    }

    @Override
    public void genericMotionEvent(MotionEvent event) {
        mDrawModule.genericMotionEvent(event);
    }

    /**
     * While getRealPenType returns something other than -1, the pen is forwarded without recording
     * history. Selecting type 8 again while it is current is refused with false. Otherwise the
     * outgoing type is saved as the last eraser (6 or 7) or as the last pen before the new pen is
     * applied.
     */
    @Override
    public boolean setPen(Pen pen) {
        if (getRealPenType() != -1) {
            mDrawModule.setPen(pen);
            return true;
        }
        if (mCurrentPen.getPenType() == pen.getPenType()
                && pen.getPenType() == 8) {
            return false;
        }
        if (mCurrentPen.getPenType() == 6
                || mCurrentPen.getPenType() == 7) {
            mLastEraseType = mCurrentPen.getPenType();
        } else {
            mLastPenType = mCurrentPen.getPenType();
        }
        mDrawModule.setPen(pen);
        return true;
    }

    @Override
    public long deleteLasso() {
        return mDrawModule.deleteLasso();
    }

    @Override
    public void changeLassoColor(int color) {
        mDrawModule.changeLassoColor(color);
    }

    @Override
    public void cancelExport() {
        mDrawModule.cancelExport();
    }

    @Override
    public RectF getContentRange() {
        return mDrawModule.getContentRange();
    }

    @Override
    public boolean hasBaseLayer() {
        return mDrawModule.hasBaseLayer();
    }

    @Override
    public void drawByDoodleRecorder(DoodleRecorder doodleRecorder) {
        mDrawModule.drawByDoodleRecorder(doodleRecorder);
    }

    @Override
    public void setHandwrittenNotesMode(boolean isOpen) {
        mDrawModule.setHandwrittenNotesMode(isOpen);
    }

    @Override
    public void setHasRichTextInLassoMode(int startIndex) {
        mDrawModule.setHasRichTextInLassoMode(startIndex);
    }

    @Override
    public void setUndoRedoStackChangedListener(UndoRedoStackChangedListener listener) {
        mDrawModule.setUndoRedoStackChangedListener(listener);
    }

    @Override
    public Pen getCurrentPen() {
        return mCurrentPen;
    }

    @Override
    public void setAllTapesVisible(boolean isVisible) {
        mDrawModule.setAllTapesVisible(isVisible);
    }

    @Override
    public DoodleRecorder getDoodleRecorder() {
        return mDrawModule.getDoodleRecorder();
    }

    /**
     * Cached because touchEvent turns off filtering for pen type 3 while this is on.
     */
    @Override
    public void enableMarkPenDrawLine(boolean enable) {
        mEnableMarkPenDrawLine = enable;
        mDrawModule.enableMarkPenDrawLine(enable);
    }

    @Override
    public void save(String filePath) {
        mDrawModule.save(filePath);
    }

    @Override
    public Set<Integer> getLassoColorSet() {
        return mDrawModule.getLassoColorSet();
    }

    @Override
    public Bitmap getLassoBitmap() {
        return mDrawModule.getLassoBitmap();
    }

    @Override
    public RectF getLassoStrokeBound() {
        return mDrawModule.getLassoStrokeBound();
    }

    @Override
    public boolean hasStrokeInLasso() {
        return mDrawModule.hasStrokeInLasso();
    }

    @Override
    public void showLassoMenu(int x, int y) {
        mDrawModule.showLassoMenu(x, y);
    }

    @Override
    public void dismissLassoPopupWindow() {
        mDrawModule.dismissLassoPopupWindow();
    }

    @Override
    public void setDrawModuleCallback(DrawModuleCallback drawModuleCallback) {
        if (mDrawModule != null) {
            mDrawModule.setDrawModuleCallback(drawModuleCallback);
        }
    }

    @Override
    public float getRealPenSize() {
        return mDrawModule.getRealPenSize();
    }

    @Override
    public void setIsNightMode(boolean isNight) {
        mDrawModule.setIsNightMode(isNight);
    }

    @Override
    public boolean canUndo() {
        return mDrawModule.canUndo();
    }

    @Override
    public boolean canRedo() {
        return mDrawModule.canRedo();
    }

    @Override
    public float getPasteDataScaleRatio() {
        return mDrawModule.getPasteDataScaleRatio();
    }

    @Override
    public Bitmap screenshot(RectF rectF) {
        return mDrawModule.screenshot(rectF);
    }

    @Override
    public void downloadBeautifyFont(boolean force) {
        mDrawModule.downloadBeautifyFont(force);
    }

    @Override
    public void clearLassoMode() {
        LogUtil.d(TAG, "clearLassoMode");
        mDrawModule.clearLassoMode();
    }

    @Override
    public void setSmartOperationListener(SmartOperationListener smartOperationListener) {
        mDrawModule.setSmartOperationListener(smartOperationListener);
    }

    @Override
    public void undo(boolean restore) {
        mDrawModule.undo(restore);
    }

    @Override
    public void redo() {
        mDrawModule.redo();
    }

    @Override
    public void clearStep() {
        mDrawModule.clearStep();
    }

    @Override
    public long getUndoTopStepId() {
        return mDrawModule.getUndoTopStepId();
    }

    @Override
    public int getRealPenType() {
        return mDrawModule.getRealPenType();
    }

    @Override
    public void resetOffscreenDraw() {
        mDrawModule.resetOffscreenDraw();
    }

    @Override
    public void load(String content, TapeState tapeState) {
        mDrawModule.load(content, tapeState);
    }

    /**
     * Lasso mode is cleared first so no lasso state refers to content that is about to be erased.
     */
    @Override
    public void clearCanvas() {
        clearLassoMode();
        mDrawModule.clearCanvas();
    }

    @Override
    public void setRichTextRectInLassoMode(List<List<PointF>> list) {
        mDrawModule.setRichTextRectInLassoMode(list);
    }

    @Override
    public Bitmap exportAsBitmap(RectF rect, boolean exportBackground,
            TapeState tapeState,
            int dpi, int noteBackgroundType) {
        return mDrawModule.exportAsBitmap(
                rect, exportBackground, tapeState, dpi, noteBackgroundType);
    }

    @Override
    public void setLassoOperationListener(LassoOperationListener changedListener) {
        mDrawModule.setLassoOperationListener(changedListener);
    }

    @Override
    public void attachToWindow() {
        mDrawModule.attachToWindow();
    }

    @Override
    public void detachFromWindow() {
        mDrawModule.detachFromWindow();
    }

    @Override
    public void setSurfaceViewVisible(boolean visible) {
        mDrawModule.setSurfaceViewVisible(visible);
    }

    @Override
    public void setHandWritingEnable(boolean enable) {
        mDrawModule.setHandWritingEnable(enable);
    }

    @Override
    public boolean isHandWritingEnable() {
        return mDrawModule.isHandWritingEnable();
    }

    @Override
    public boolean isCanHandWriting() {
        return mDrawModule.isCanHandWriting();
    }

    @Override
    public void enableOnlyEraseTape(boolean enableOnlyEraseTape) {
        mDrawModule.enableOnlyEraseTape(enableOnlyEraseTape);
    }

    @Override
    public void setLocalRenderMode(boolean localRenderMode) {
        mDrawModule.setLocalRenderMode(localRenderMode);
    }

    /**
     * Kept locally as well, because the pressure eraser switches pen types through it.
     */
    @Override
    public void setDrawStatusListener(DrawStatusListener drawStatusListener) {
        mDrawStatusListener = drawStatusListener;
        mDrawModule.setDrawStatusListener(drawStatusListener);
    }

    @Override
    public boolean isStylusTouching() {
        return mIsStylusTouching;
    }

    @Override
    public void setSurfaceViewSizeAndLocation(Rect offsetRect) {
        mDrawModule.setSurfaceViewSizeAndLocation(offsetRect);
    }

    /**
     * Each event goes through the steps in the order below; the pressure eraser must run before
     * prediction and the draw module because it can rewrite the action both of them see.
     */
    @Override
    public boolean touchEvent(MotionEvent event) {

        // A cancel carries the position of the last real event, with its action set back to
        // CANCEL.
        if (event.getAction() == MotionEvent.ACTION_CANCEL && mLastEvent != null) {
            event = MotionEvent.obtain(mLastEvent);
            event.setAction(MotionEvent.ACTION_CANCEL);
        }
        // Pen type 100, and pen type 3 while mark-pen lines are on, skip prediction, shape
        // recognition and move thinning.
        boolean disableFilterEvent = mCurrentPen.getPenType() == 100
                || (mEnableMarkPenDrawLine && mCurrentPen.getPenType()
                == 3);
        boolean needEnhanceInputRate = isNeedPredict() && event.getToolType(event.getActionIndex())
                == MotionEvent.TOOL_TYPE_STYLUS && !disableFilterEvent;

        // Events before a down return false unhandled; an up or cancel closes the gate after it
        // has been processed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            LogUtil.d(TAG, "touchEvent: need enhance input rate=" + needEnhanceInputRate);
            mHasDownEvent = true;
        }
        if (!mHasDownEvent) {
            LogUtil.d(TAG, "touchEvent: no down event, so return");
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mHasDownEvent = false;
        }
        if (needEnhanceInputRate) {
            // Asks the view to deliver this gesture's input as it arrives instead of batched per
            // frame.
            mContentView.requestUnbufferedDispatch(event);
        }
        processEventForPressureEraser(event);
        if (!disableFilterEvent) {
            processEventIfNeed(event);
        }
        int eventType = event.getAction();
        if (needEnhanceInputRate) {
            // Only move events are thinned; down, up and cancel fall through to be forwarded
            // whole.
            if (eventType != MotionEvent.ACTION_DOWN
                    && eventType != MotionEvent.ACTION_POINTER_DOWN
                    && eventType != MotionEvent.ACTION_UP
                    && eventType != MotionEvent.ACTION_POINTER_UP && eventType
                    != MotionEvent.ACTION_CANCEL) {
                // move events are split into their history and thinned out after the first few
                List<MotionEvent> motionEventList = DoodleUtil.obtainHistoryMotionEventList(event);
                for (MotionEvent e : motionEventList) {
                    // Trace: samples 1 to 4 are forwarded. From then on, counter 0 forwards and
                    // becomes 1, the next sample raises it to 2 and is dropped, and the one after
                    // raises it to 3, resets it to 0 and is dropped, so one sample in three is
                    // forwarded.
                    if (++mMoveEventCount < MOVE_EVENT_FILTER_SKIP_COUNT) {
                        mDrawModule.touchEvent(e);
                        updateLastEvent(event);
                        continue;
                    }
                    if (mCountForFilterEvent % FILTER_NUM_FOR_STYLUS_EVENT == 0) {
                        mCountForFilterEvent++;
                        mDrawModule.touchEvent(e);
                    } else if (++mCountForFilterEvent == FILTER_NUM_FOR_STYLUS_EVENT) {
                        mCountForFilterEvent = 0;
                    }
                }
                updateLastEvent(event);
                return true;
            }
            // Any non-move event resets both counters so each new stroke starts with its
            // unfiltered samples.
            mMoveEventCount = 0;
            mCountForFilterEvent = 0;
            boolean res = mDrawModule.touchEvent(event);
            // The UP written by the pressure eraser ends the pen stroke before the pen type is
            // switched to the eraser.
            if (eventType == MotionEvent.ACTION_UP
                    && currentPressureEraserStatus == PressureEraserStatus.PEN_CHANGE) {
                triggerPressureEraser();
            }
            updateLastEvent(event);
            return res;
        }
        // Without input-rate boosting the event goes through whole; the switch still requires a
        // stylus UP.
        boolean res = mDrawModule.touchEvent(event);
        if (event.getToolType(event.getActionIndex()) == MotionEvent.TOOL_TYPE_STYLUS
                && eventType == MotionEvent.ACTION_UP && currentPressureEraserStatus
                == PressureEraserStatus.PEN_CHANGE) {
            triggerPressureEraser();
        } else if ((event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL)
                && currentPressureEraserStatus == PressureEraserStatus.ERASER_ACTIVATED) {
            LogUtil.d(TAG, "PressureEraser: penUp, status changed to END");
            currentPressureEraserStatus = PressureEraserStatus.END;
            if (mDrawStatusListener != null) {
                mDrawStatusListener.changePenTypeByInternal(mPressureEraserTempPenType);
            }
        }
        updateLastEvent(event);
        return res;
    }

    /**
     * Skipped when the current pen is already an eraser (6 or 7). Otherwise the current type is
     * saved for restoring, and the listener switches to type 6 when PenDataManager reports the
     * point eraser setting, or to type 7 otherwise, with a vibration.
     */
    private void triggerPressureEraser() {
        LogUtil.d(TAG, "triggerPressureEraser: onConditionSatisfied");
        int currentPenType = mCurrentPen.getPenType();
        LogUtil.d(TAG, "triggerPressureEraser: current type=" + currentPenType);
        if (currentPenType != 6
                && currentPenType != 7) {
            mPressureEraserTempPenType = currentPenType;
            if (mDrawStatusListener != null) {
                boolean isFullErase = PenDataManager.isPointEraser(mContentView.getContext());
                mDrawStatusListener.changePenTypeByInternal(
                        isFullErase ? 6
                                : 7);
                VivoStylusGestureManager.getInstance(mContentView.getContext()).vibrate();
            }
            LogUtil.d(TAG, "triggerPressureEraser: success");
        }
    }

    /**
     * Seeds the last eraser type before any pen change records one: 6 for full erase, 7 otherwise.
     */
    @Override
    public void initLastEraserType(boolean fullErase) {
        mLastEraseType =
                fullErase ? 6 : 7;
    }

    @Override
    public int getLastEraseType() {
        return mLastEraseType;
    }

    @Override
    public int getLastPenType() {
        return mLastPenType;
    }

    /**
     * Disabling also clears any predicted point already handed to the draw module, so it is not
     * drawn stale.
     */
    @Override
    public void enablePredict(boolean enablePredict) {
        mEnablePredict = enablePredict;
        mDrawModule.enablePredict(enablePredict);
        if (!mEnablePredict) {
            mDrawModule.setPredictPoint(null);
        }
    }

    /**
     * Takes effect at the next doodle-pen down, when the pressure threshold is recomputed.
     */
    @Override
    public void setEraserPressureSensitivity(int settingValue) {
        mPressureSensitivity = settingValue;
    }

    @Override
    public int getEraserPressureSensitivity() {
        return mPressureSensitivity;
    }

    @Override
    public boolean isPressureSensitiveEraserEnabled() {
        return mIsPressureSensitiveEraserEnabled;
    }

    @Override
    public void setPressureSensitiveEraserEnabled(boolean enabled) {
        mIsPressureSensitiveEraserEnabled = enabled;
    }

    @Override
    public int getCurrentPenType() {
        return mCurrentPen.getPenType();
    }

    @Override
    public void notifyNoteAction(int type) {
        mDrawModule.notifyNoteAction(type);
    }

    @Override
    public void notifyVisibleRectChanged() {
        mDrawModule.notifyVisibleRectChanged();
    }

    @Override
    public void start() {
        mDrawModule.create();
        mAlgorithmModule.create();
    }

    /**
     * Pending main-thread posts such as shape updates are dropped and the engine thread quits.
     * Nulling mEngineHandler makes later move and reset calls skip scheduling.
     */
    @Override
    public void release() {
        mDrawModule.destroy();
        mAlgorithmModule.destroy();
        mMainHandler.removeCallbacksAndMessages(null);
        if (mEngineThread != null) {
            mEngineThread.quit();
            mEngineThread = null;
        }
        if (mEngineHandler != null) {
            mEngineHandler.removeCallbacksAndMessages(null);
            mEngineHandler = null;
        }
        synchronized (mLockForShapePoints) {
            mPointsForShapeRecognize.clear();
        }
    }

    @Override
    public void configurationChanged() {
        mDrawModule.configurationChanged();
    }

    @Override
    public void rendToCanvas(Canvas canvas) {
        mDrawModule.rendToCanvas(canvas);
    }

    @Override
    public void setBaseLayer(Bitmap bitmap) {
        mDrawModule.setBaseLayer(bitmap);
    }

    /**
     * Non-positive sizes throw. A repeated width and height is a no-op even if the view size
     * changed. Otherwise the window state is updated before the new size reaches the draw module.
     */
    @Override
    public void setCanvasSize(int canvasWidth, int canvasHeight, int viewWidth, int viewHeight) {
        if (canvasWidth <= 0 || canvasHeight <= 0) {
            throw new RuntimeException("canvas size must > 0");
        }
        if (mCurCanvasWidth == canvasWidth && mCurCanvasHeight == canvasHeight) {
            return;
        }
        updateWindowState();
        mCurCanvasWidth = canvasWidth;
        mCurCanvasHeight = canvasHeight;
        mDrawModule.setCanvasSize(canvasWidth, canvasHeight, viewWidth, viewHeight);
    }

    private void updateWindowState() {
        mDrawModule.updateWindowState(
                WindowUtil.determineCurrentActivityWindowState(mContentView.getContext(),
                        ReflectUtil.sIsInnerDisplayForFold));
    }

    @Override
    public void setCurrentNoteId(String currentNoteId) {
        mDrawModule.setCurrentNoteId(currentNoteId);
    }

    /**
     * Uses the default draw delay of 700 ms and the default offset of 10 px.
     */
    @Override
    public void enableShapeRecognize(boolean enable) {
        enableShapeRecognize(enable, SHAPE_DRAW_TO_CANVAS_DELAY_TIME, SHAPE_RECOGNIZE_OFFSET);
    }

    /**
     * Enabling registers this engine with the algorithm module; disabling unregisters it and
     * restores the default delay and offset.
     */
    @Override
    public void enableShapeRecognize(boolean enable, int delayTime, float offsetPx) {
        mEnableShapeRecognize = enable;
        if (enable) {
            mAlgorithmModule.setShapeRecognizeListener(this);
            mShapeDrawToCanvasDelayTime = delayTime;
            mShapeRecognizeOffset = offsetPx;
        } else {
            mAlgorithmModule.setShapeRecognizeListener(null);
            mShapeDrawToCanvasDelayTime = SHAPE_DRAW_TO_CANVAS_DELAY_TIME;
            mShapeRecognizeOffset = SHAPE_RECOGNIZE_OFFSET;
        }
    }

    /**
     * Called back by the algorithm module. A null or empty result clears the stored shape;
     * otherwise it is stored for the draw message. The stored shape is applied only through that
     * message, never here.
     */
    @Override
    public boolean onShapeRecognized(ShapeData shapeData) {
        LogUtil.d(TAG, "onShapeRecognized: shapeData:" + shapeData);
        if (shapeData == null || shapeData.getOriginPoints() == null || shapeData.getOriginPoints()
                .isEmpty()) {
            mHasShapeRecognizeData = false;
            synchronized (mLockForShapeData) {
                mShapeData = null;
            }
        } else {
            mHasShapeRecognizeData = true;
            synchronized (mLockForShapeData) {
                mShapeData = shapeData;
            }
        }
        return false;
    }

    /**
     * When true, only the first recognition message of each stroke sends points.
     */
    @Override
    public void setIsRecognizeFirst(boolean isRecognizeFirst) {
        mIsRecognizeFirst = isRecognizeFirst;
    }

    @Override
    public void setHasRichTextInCopiedData(List<PointF> richTextPoints) {
        mDrawModule.setHasRichTextInCopiedData(richTextPoints);
    }

    @Override
    public void setIsSupportAiCreate(boolean isSupportAiCreate) {
        mDrawModule.setIsSupportAiCreate(isSupportAiCreate);
    }

    /**
     * This listener's return value decides whether a recognized shape is applied; without one,
     * every result is applied.
     */
    @Override
    public void setShapeRecognizeListener(ShapeRecognizeListener listener) {
        mShapeRecognizeListener = listener;
    }
}
