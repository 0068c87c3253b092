/*
 * Serves stroke prediction through the track prediction core, and shape recognition through an
 * algorithm service reached by binding to it. create must run before either path does work: until
 * then estimate calls return the last input point and recognition returns early. MotionEvent input
 * is turned into a Point list and passed to the list-based estimate method. For shape recognition,
 * bindShapeServiceIfNeed must be called first; onServiceConnected stores the proxy and fires the
 * connected callback. Each recognition reports to the listener and then unbinds, so the next
 * stroke must bind again, and destroy unbinds, releases the predictor and drops the connected
 * callback.
 */
package com.vivo.penengine.engine.algorithm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.provider.Settings;
import android.view.MotionEvent;

import com.vivo.doodle.engine.entity.Point;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.MathUtil;
import com.vivo.penengine.engine.entity.ShapeData;
import com.vivo.penengine.engine.util.ConvertUtil;
import com.vivo.trackpredictor.core.TrackPredCore;
import com.vivo.trackpredictor.utils.HwPoint;

import java.util.ArrayList;
import java.util.List;

import pm.BarAnchorHelper;

/*
 * 算法模块
 * 涉及形状识别和手写预测
 */
public class AlgorithmModule implements IAlgorithmModule {
    private static final String TAG = "AlgorithmModule";

    // 形状识别模式
    private static final int RECOGNIZE_MODE_SHAPE = 1;

    // 绑定算法服务的intent
    private static final String ACTION_ALGO_SERVICE = "com.vivo.penalgoengine.intent.ACTION_ALGO_SERVICE";

    // 算法服务代理对象
    private BarAnchorHelper mAlgoService;
    // 记录算法预测是否已创建
    private boolean mHasCreated;

    /**
     * bindService and unbindService both go through this context's application context, so the
     * same context registers and releases mServiceConnection.
     */
    private final Context mContext;
    // 记录算法服务是否已绑定
    private boolean mHasBond;

    // 手写预估算法核心类
    private TrackPredCore mTrackPredCore;

    // 是否开启预测，默认开启
    private boolean mEnablePredict = true;

    // 监听绑定算法服务回调
    private OnShapeServiceConnectedCallback mOnShapeServiceConnectedCallback;
    // 监听形状识别回调
    private ShapeRecognizeListener mShapeRecognizeListener;

    // 服务连接回调
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // isShapeServiceConnected needs this flag and a non-null mAlgoService, so both are set
            // here.
            mHasBond = true;
            try {
                // If this or the callback throws, the exception is logged and the callback may not
                // have run.
                mAlgoService = BarAnchorHelper.Stub.asInterface(service);
                LogUtil.d(TAG, "onServiceConnected");
                // Null when no callback was registered or after destroy cleared it;
                // setOnShapeServiceConnectedCallback covers callbacks registered after this point.
                if (mOnShapeServiceConnectedCallback != null) {
                    mOnShapeServiceConnectedCallback.onShapeServiceConnected();
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "onServiceConnected error", e);
            }
        }

        // Unbinding clears both fields, which makes isShapeServiceConnected false. Recognition then
        // reports null, and the next bindShapeServiceIfNeed binds again.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            unbindShapeServiceIfNeed();
            LogUtil.d(TAG, "onServiceDisconnected");
        }
    };

    /*
     * 计算预估点
     * 输入：连续的笔迹同步点，预测时长
     * 输出：预测点
     */
    @Override
    public Point computeEstimatePoint(List<Point> points, float predictTime) {
        // Null or empty input is the only case in which this overload returns null.
        if (points == null || points.isEmpty()) {
            return null;
        }
        // 未创建时返回未经预测的最后一点
        if (!mHasCreated) {
            LogUtil.d(TAG, "doEstimatePoint: should invoke create first");
            // Returns the caller's own last point object, not a copy; the same holds when
            // prediction is switched off below.
            return points.get(points.size() - 1);
        }

        if (!mEnablePredict) {
            return points.get(points.size() - 1);
        }

        // 数据转换为算法所需后进行预测
        HwPoint hwPoint = mTrackPredCore.doPredict(ConvertUtil.convert2PredictHwPoint(points),
                points.get(0).getType(), predictTime);

        // 获取单次预测点
        Point resultPoint = new Point(points.get(points.size() - 1));
        // The whole list is predicted with the first point's tool type. Only x, y and degree are
        // set on the result; every other field is whatever new Point(last) took from the last
        // input point.
        resultPoint.setX(hwPoint.getPointX());
        resultPoint.setY(hwPoint.getPointY());
        // 随机生成角度
        resultPoint.setDegree(MathUtil.getRandomDegree());

        return resultPoint;
    }

    /*
     * 计算预估点
     * 输入：motionEvent、预测时长、是否压感
     * 输出：预测点
     */
    @Override
    public Point computeEstimatePoint(MotionEvent event, float predictTime, boolean havePressure) {
        if (event == null) {
            return null;
        }
        // The current sample becomes the last point of the list. Its x and y come from getX and
        // getY, which read the first pointer, while its tool type reads the pointer at the action
        // index.
        Point lastPoint = new Point();
        lastPoint.setAction(event.getAction());
        lastPoint.setType(event.getToolType(event.getActionIndex()));
        lastPoint.setX(event.getX());
        lastPoint.setY(event.getY());
        lastPoint.setPressure(event.getPressure());
        lastPoint.setOrientation(event.getOrientation());
        lastPoint.setTime(event.getEventTime());

        if (!mHasCreated) {
            LogUtil.d(TAG, "computeEstimatePoint: should invoke create first");
            // Returned even before create, so a non-null event always yields a point.
            return lastPoint;
        }

        if (!mEnablePredict) {
            return lastPoint;
        }

        // 这里处理事件中历史点数据,压感笔取全部历史点,否则去掉最后一个历史点,最后加入当前点
        List<Point> pointList = new ArrayList<>();
        int historicalSize = 0;

        // A stylus keeps every historical sample; other tools drop the newest one. For example, a
        // finger event with 3 historical samples gives 2 of them plus the current point, 3 points
        // in all. With no history the count is -1 and the loop is skipped.
        if (event.getToolType(event.getActionIndex()) == MotionEvent.TOOL_TYPE_STYLUS) {
            historicalSize = event.getHistorySize();
        } else {
            historicalSize = event.getHistorySize() - 1;
        }

        // For ACTION_UP no history is added, so the list holds only the current point.
        for (int i = 0; i < historicalSize && event.getAction() != MotionEvent.ACTION_UP; i++) {
            float historicalX = event.getHistoricalX(i);
            float historicalY = event.getHistoricalY(i);
            float historicalPressure = event.getHistoricalPressure(i);
            float historicalOrientation = event.getHistoricalOrientation(i);
            long historicalTime = event.getHistoricalEventTime(i);

            Point historical = new Point();
            // Historical samples have no action of their own, so each takes the event's action and
            // tool type.
            historical.setAction(event.getAction());
            historical.setType(event.getToolType(event.getActionIndex()));
            historical.setX(historicalX);
            historical.setY(historicalY);
            historical.setPressure(historicalPressure);
            historical.setOrientation(historicalOrientation);
            historical.setTime(historicalTime);

            pointList.add(historical);
        }

        pointList.add(lastPoint);

        // The list overload predicts from these points and builds its result from the current
        // point, which is last.
        return computeEstimatePoint(pointList, predictTime);
    }

    public AlgorithmModule(Context context) {
        this.mContext = context;

        // 读取预测是否开启配置
        try {
            // A value of 1 enables prediction and any other value disables it; a missing setting
            // reads as 1, and a failed read leaves the default true.
            int enableValue = Settings.System.getInt(mContext.getContentResolver(), "stylus_predict_enable", 1);
            mEnablePredict = enableValue == 1 ? true : false;
        } catch (Exception e) {
            LogUtil.e(TAG, "get settings error", e);
        }
    }

    /*
     * 计算报点平均倾斜度
     */
    private float calculateAverageTilt(List<Point> points) {
        // Arithmetic mean of getTilt over all points, and 0 for null or empty input; for example,
        // tilts 30, 40 and 50 give 40.
        float averageTilt = 0;
        if (points != null && !points.isEmpty()) {
            for (int i = 0; i < points.size(); i++) {
                averageTilt += points.get(i).getTilt();
            }
            averageTilt = averageTilt / points.size();
        }
        return averageTilt;
    }

    /*
     * 获取形状识别Service是否连接
     */
    private boolean isShapeServiceConnected() {
        // The proxy is set only in onServiceConnected, and unbindShapeServiceIfNeed clears both
        // this value and the flag.
        return mAlgoService != null && mHasBond;
    }


    /*
     * 绑定ShapeService
     */
    @Override
    public void bindShapeServiceIfNeed() {
        // mHasBond turns true as soon as bindService succeeds, before onServiceConnected arrives,
        // so a second call while the connection is pending does not bind again.
        if (mHasBond) {
            return;
        }

        try {
            Intent intent = new Intent();
            intent.setAction(ACTION_ALGO_SERVICE);
            intent.setPackage("com.vivo.penalgoengine");
            // bindService returns false when no matching service is found; the flag then stays
            // false, so a later call tries again.
            mHasBond = mContext.getApplicationContext().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            LogUtil.d(TAG, "bindShapeServiceIfNeed");
        } catch (Exception e) {
            LogUtil.e(TAG, "bindShapeServiceIfNeed error", e);
        }
    }

    /*
     * 创建算法模块
     */
    @Override
    public void create() {
        LogUtil.d(TAG, "create: " + mHasCreated);
        // Repeated calls do nothing until destroy resets the flag.
        if (mHasCreated) {
            return;
        }
        mTrackPredCore = TrackPredCore.getInstance();
        // The result of init is not kept, so isEstimateEnable only reports that the core instance
        // exists.
        mTrackPredCore.init(mContext, "DPD2221");
        mHasCreated = true;
    }

    /*
     * 销毁算法模块
     */
    @Override
    public void destroy() {
        LogUtil.d(TAG, "destroy: hasBond=" + mHasBond);
        // The service is unbound before the predictor is released.
        unbindShapeServiceIfNeed();
        if (mTrackPredCore != null) {
            mTrackPredCore.release();
        }
        // mTrackPredCore keeps its reference after release, so isEstimateEnable still returns true
        // after destroy. Prediction itself stays off because mHasCreated is false.
        mHasCreated = false;
        // Only the connected callback is cleared; the recognize listener is kept for a later
        // create.
        mOnShapeServiceConnectedCallback = null;
    }

    /*
     * 执行形状识别
     */
    @Override
    public void doShapeRecognize(List<Point> points) {
        // Before create, the listener is not called at all.
        if (!mHasCreated) {
            LogUtil.d(TAG, "doShapeRecognize: should invoke create first");
            return;
        }
        LogUtil.d(TAG, "doShapeRecognize");
        // Once created, a stroke made while no service is connected still gets an answer: the
        // listener receives null.
        if (!isShapeServiceConnected()) {
            LogUtil.d(TAG, "algo is null");
            if (mShapeRecognizeListener != null) {
                mShapeRecognizeListener.onShapeRecognized(null);
            }
            return;
        }
        // An exception from point conversion or from the remote call leaves this null, and the
        // listener is still called with it.
        ShapeData result = null;
        try {
            // 调用算法服务识别形状，并结合笔迹平均倾斜度转换结果
            result = ConvertUtil.convertToAlgoShapeData(
                    mAlgoService.recognizeShape(ConvertUtil.convertToAlgoTouchPoint(points), RECOGNIZE_MODE_SHAPE),
                    false, calculateAverageTilt(points));
        } catch (Exception e) {
            LogUtil.e(TAG, "doShapeRecognize error", e);
        }
        if (mShapeRecognizeListener != null) {
            mShapeRecognizeListener.onShapeRecognized(result);
        }
        // Unbinds after every recognition, whatever the result, so bindShapeServiceIfNeed must run
        // before the next stroke.
        unbindShapeServiceIfNeed();
    }

    /*
     * 是否使能形状识别
     */
    @Override
    public boolean isComputeShapeEnable() {
        // Checks only the proxy, not mHasBond.
        return mAlgoService != null;
    }

    /*
     * 是否使能预估
     */
    @Override
    public boolean isEstimateEnable() {
        return mTrackPredCore != null;
    }

    /*
     * 回调形状识别服务连接至调用者
     */
    @Override
    public void setOnShapeServiceConnectedCallback(OnShapeServiceConnectedCallback callback) {
        this.mOnShapeServiceConnectedCallback = callback;
        // A callback registered after the connection is already up fires at once, so it is not
        // left waiting for onServiceConnected.
        if (callback != null && isShapeServiceConnected()) {
            mOnShapeServiceConnectedCallback.onShapeServiceConnected();
        }
    }

    /*
     * 回调形状识别结果
     */
    @Override
    public void setShapeRecognizeListener(ShapeRecognizeListener listener) {
        this.mShapeRecognizeListener = listener;
    }

    @Override
    public void unbindShapeServiceIfNeed() {
        // Can be called repeatedly; it is reached from destroy, from doShapeRecognize and from
        // onServiceDisconnected.
        LogUtil.d(TAG, "unbindShapeServiceIfNeed: hasBond=" + mHasBond);
        try {
            // unbindService is only attempted while bound, since Android throws
            // IllegalArgumentException for a connection that is not registered. Any exception is
            // logged, and both fields are cleared either way.
            if (mHasBond) {
                mContext.getApplicationContext().unbindService(mServiceConnection);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "unbind service error", e);
        }
        mAlgoService = null;
        mHasBond = false;
    }
}
