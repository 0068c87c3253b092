/*
 * Runs stroke prediction and shape recognition in-process, with no service: create initialises the
 * track prediction core and the handwriting gesture model and records whether each init succeeded.
 * Prediction works as in the service-backed module: MotionEvent history is turned into a Point
 * list, and the result is the current point with predicted x and y. Shape recognition converts the
 * stroke to gesture points and fits them. It then rebuilds the fitted points as Points carrying
 * the stroke's mean pressure, mean tilt and clamped speed, and hands a ShapeData to the listener.
 * bind and unbind do nothing, and a connected callback fires as soon as it is set.
 */
package com.vivo.penengine.engine.algorithm;

import android.content.Context;
import android.graphics.Path;
import android.provider.Settings;
import android.view.MotionEvent;

import com.vivo.doodle.engine.entity.Point;
import com.vivo.gesture.HandWritingGestureModel;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.MathUtil;
import com.vivo.penengine.engine.entity.ShapeData;
import com.vivo.penengine.engine.util.ConvertUtil;
import com.vivo.trackpredictor.core.TrackPredCore;
import com.vivo.trackpredictor.utils.HwPoint;

import java.util.ArrayList;
import java.util.List;

public class AlgorithmModule2 implements IAlgorithmModule {

    private static final String TAG = "AlgorithmModule2";

    // 形状识别模式
    private static final int RECOGNIZE_MODE_SHAPE = 1;
    private final Context mContext;
    // 是否开启预测，读取配置，默认开启
    private boolean mEnablePredict = true;
    /**
     * Gates prediction and recognition; set by create and cleared by destroy.
     */
    private boolean mHasCreated;
    private TrackPredCore mTrackPredCore;
    /**
     * Result of the predictor's init; only isEstimateEnable reads it.
     */
    private boolean mIsPredictInitSuccess;
    private HandWritingGestureModel mHandWritingGestureModel;
    /**
     * Result of the gesture model's init; together with a non-null model it makes
     * isComputeShapeEnable true.
     */
    private boolean mIsShapeRecognizeInitSuccess;
    private ShapeRecognizeListener mShapeRecognizeListener;

    public AlgorithmModule2(Context context) {
        mContext = context;

        // 读取预测是否开启配置
        try {
            // A value of 1 enables prediction and any other value disables it; a missing setting
            // reads as 1, and a failed read keeps the default true.
            int enableValue = Settings.System.getInt(mContext.getContentResolver(),
                    "stylus_predict_enable", 1);
            mEnablePredict = enableValue == 1 ? true : false;
        } catch (Exception e) {
            LogUtil.e(TAG, "get settings error", e);
        }
    }

    /*
     * 计算预估点
     * 输入：连续的笔迹同步点，预测时长
     * 输出：预测点
     */
    @Override
    public Point computeEstimatePoint(List<Point> points, float predictTime) {
        // Null or empty input is the only case that returns null.
        if (points == null || points.isEmpty()) {
            return null;
        }
        // 未创建时返回未经预测的最后一点
        if (!mHasCreated) {
            LogUtil.d(TAG, "doEstimatePoint: should invoke create first");
            return points.get(points.size() - 1);
        }

        // Only mHasCreated and mEnablePredict gate the prediction here; mIsPredictInitSuccess is
        // read by isEstimateEnable alone.
        if (!mEnablePredict) {
            return points.get(points.size() - 1);
        }

        // 数据转换为算法所需后进行预测
        HwPoint hwPoint = mTrackPredCore.doPredict(ConvertUtil.convert2PredictHwPoint(points),
                points.get(0).getType(), predictTime);

        // 获取单次预测点
        Point resultPoint = new Point(points.get(points.size() - 1));
        // Only x, y and degree change; the tool type passed to the predictor is the first point's.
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
        // x and y read the first pointer, and the tool type reads the pointer at the action index.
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
            return lastPoint;
        }

        if (!mEnablePredict) {
            return lastPoint;
        }

        // 这里处理事件中历史点数据,压感笔取全部历史点,否则去掉最后一个历史点,最后加入当前点
        List<Point> pointList = new ArrayList<>();
        int historicalSize = 0;

        // A stylus keeps every historical sample, and other tools drop the newest one. For
        // example, 3 samples with a finger give 2 plus the current point. With no history the
        // count is -1 and the loop is skipped.
        if (event.getToolType(event.getActionIndex()) == MotionEvent.TOOL_TYPE_STYLUS) {
            historicalSize = event.getHistorySize();
        } else {
            historicalSize = event.getHistorySize() - 1;
        }

        // ACTION_UP adds no history, so only the current point is predicted from.
        for (int i = 0; i < historicalSize && event.getAction() != MotionEvent.ACTION_UP; i++) {
            float historicalX = event.getHistoricalX(i);
            float historicalY = event.getHistoricalY(i);
            float historicalPressure = event.getHistoricalPressure(i);
            float historicalOrientation = event.getHistoricalOrientation(i);
            long historicalTime = event.getHistoricalEventTime(i);

            Point historical = new Point();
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

        return computeEstimatePoint(pointList, predictTime);
    }

    /**
     * Mean pressure, and 0 for null or empty input; for example, 0.2, 0.4 and 0.6 give 0.4.
     * convert2Point later replaces a 0 with 1.
     */
    private float calculateAveragePressure(List<Point> points) {
        float averagePressure = 0;
        if (points != null && !points.isEmpty()) {
            for (Point point : points) {
                averagePressure += point.getPressure();
            }
            averagePressure = averagePressure / points.size();
        }
        return averagePressure;
    }

    /*
     * 计算报点平均倾斜度
     */
    private float calculateAverageTilt(List<Point> points) {
        // Mean of getTilt over all points, and 0 for null or empty input.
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
     * 计算平均速度，结果限制在2000到6000之间
     */
    private float calculateAverageVelocity(List<Point> points, int timeUnit) {
        // Needs more than 2 points; fewer, or null, gives the floor of 2000. The duration is the
        // time span between the first and last points divided by timeUnit.
        if (points != null && points.size() > 2) {
            float duration = (points.get(points.size() - 1).getTime() - points.get(0).getTime()) / (float) timeUnit;
            // Equal or decreasing first and last timestamps give the floor of 2000 and avoid
            // dividing by zero.
            if (duration <= 0) {
                return 2000f;
            }
            float pathLength = 0f;
            // Sums the straight-line length of each consecutive segment along the stroke.
            for (int i = 1; i < points.size(); i++) {
                Point point0 = points.get(i - 1);
                Point point1 = points.get(i);
                pathLength += ((float) Math.sqrt(Math.pow(point0.getY() - point1.getY(),
                        2) + Math.pow(point0.getX() - point1.getX(), 2)));
            }
            float velocity = pathLength / duration;
            // Clamps the speed. For example, 300 over a duration of 0.1 gives 3000 and is kept,
            // while 900 over 0.1 gives 9000 and becomes 6000.
            if (velocity < 2000f) {
                velocity = 2000f;
            } else if (velocity > 6000f) {
                velocity = 6000f;
            }
            return velocity;
        }
        return 2000f;
    }

    /**
     * Returns null for null or empty input. Every output point gets the same type, pressure, tilt
     * and velocity; only action, x, y and time come from each fitted point.
     */
    private static List<Point> convert2Point(List<com.vivo.gesture.bean.HwPoint> points, int tooType,
                                             float pressure, float tilt, float velocity) {
        if (points == null || points.isEmpty()) {
            return null;
        }
        List<Point> resultPoints = new ArrayList<>();
        for (com.vivo.gesture.bean.HwPoint point : points) {
            Point resultPoint = new Point();
            resultPoint.setAction(point.getActionCode());
            // 拟合点无工具类型属性，使用传入的类型
            resultPoint.setType(tooType);
            resultPoint.setX(point.getPointX());
            resultPoint.setY(point.getPointY());
            // A fractional time is truncated by the cast to long.
            resultPoint.setTime((long) point.getPointTime());
            // A non-positive pressure, such as the 0 that calculateAveragePressure returns for an
            // empty stroke, becomes 1.
            resultPoint.setPressure(pressure > 0 ? pressure : 1);
            resultPoint.setVelocity(velocity);
            resultPoint.setTilt(tilt);

            resultPoints.add(resultPoint);
        }
        return resultPoints;
    }

    /**
     * Returns an empty list, not null, for null or empty input. Only x, y, action and time are
     * carried over.
     */
    private static List<com.vivo.gesture.bean.HwPoint> convert2ShapeRecognizePoint(List<Point> points) {
        List<com.vivo.gesture.bean.HwPoint> result = new ArrayList<>();
        if (points == null || points.isEmpty()) {
            return result;
        }
        for (Point point : points) {
            com.vivo.gesture.bean.HwPoint resultPoint = new com.vivo.gesture.bean.HwPoint();
            resultPoint.setPointY(point.getY());
            resultPoint.setPointX(point.getX());
            resultPoint.setActionCode(point.getAction());
            resultPoint.setPointTime(point.getTime());
            result.add(resultPoint);
        }
        return result;
    }

    /**
     * Returns null when there are no fitted points. Otherwise the converted points become the
     * shape's origin points under the given shape type.
     */
    private ShapeData generateShapeData(List<com.vivo.gesture.bean.HwPoint> points, int toolType,
                                        int shapeType, boolean mHavePressure,
                                        float pressure, float tilt, float velocity) {
        if (points == null || points.isEmpty()) {
            return null;
        }
        List<Point> originPoints = convert2Point(points, toolType, pressure, tilt, velocity);
        ShapeData result = new ShapeData();
        result.setType(shapeType);
        result.setOriginPoints(originPoints);
        // 需要时由拟合点生成路径
        if (mHavePressure) {
            Path path = new Path();
            // originPoints is non-null here because the empty case already returned, so element 0
            // exists.
            path.moveTo(originPoints.get(0).getX(), originPoints.get(0).getY());
            for (int i = 1; i < originPoints.size(); i++) {
                path.lineTo(originPoints.get(i).getX(), originPoints.get(i).getY());
            }
            // 存放路径信息
            result.setPath(path);
        }
        return result;
    }

    /**
     * Nothing to bind, because recognition runs in-process.
     */
    @Override
    public void bindShapeServiceIfNeed() {

    }

    @Override
    public void create() {
        LogUtil.d(TAG, "create: " + mHasCreated);
        if (mHasCreated) {
            return;
        }
        mTrackPredCore = TrackPredCore.getInstance();
        // The init result is kept; isEstimateEnable depends on it.
        mIsPredictInitSuccess = mTrackPredCore.init(mContext, "DPD2221");
        LogUtil.d(TAG, "predict init=" + mIsPredictInitSuccess);

        mHandWritingGestureModel = HandWritingGestureModel.getInstance();
        mIsShapeRecognizeInitSuccess = mHandWritingGestureModel.init(mContext);
        LogUtil.d(TAG, "shape recognize init=" + mIsShapeRecognizeInitSuccess);

        // Set even if either init failed; the two success flags decide what is enabled.
        mHasCreated = true;
    }

    @Override
    public void destroy() {
        LogUtil.d(TAG, "destroy");
        if (mTrackPredCore != null) {
            mTrackPredCore.release();
        }
        // Both success flags are cleared, so both is-enabled checks return false after destroy
        // even though the instances are kept.
        mIsPredictInitSuccess = false;

        if (mHandWritingGestureModel != null) {
            mHandWritingGestureModel.release();
        }
        mIsShapeRecognizeInitSuccess = false;
        mHasCreated = false;
    }

    @Override
    public void doShapeRecognize(List<Point> points) {
        // Before create, the listener is not called.
        if (!mHasCreated) {
            LogUtil.d(TAG, "doShapeRecognize: should invoke create first");
            return;
        }
        LogUtil.d(TAG, "doShapeRecognize");
        // If the model's init failed, this returns without calling the listener, so the caller
        // gets no result for the stroke.
        if (!isComputeShapeEnable()) {
            LogUtil.d(TAG, "shape recognize is not enable");
            return;
        }

        ShapeData result = null;
        // Null points become an empty list, which is still passed to fit.
        List<com.vivo.gesture.bean.HwPoint> hwPoints = convert2ShapeRecognizePoint(points);
        try {
            boolean fit = mHandWritingGestureModel.fit(hwPoints, RECOGNIZE_MODE_SHAPE);
            // If the fit fails, this also returns without calling the listener.
            if (fit) {
                // 获取压力值
                float averagePressure = calculateAveragePressure(points);
                // 获取角度
                float averageTilt = calculateAverageTilt(points);
                // 计算当前时间段内的平均速度
                float averageVelocity = calculateAverageVelocity(points, 1000);
                int type = mHandWritingGestureModel.getFindResult();
                List<com.vivo.gesture.bean.HwPoint> fitResult = mHandWritingGestureModel.getFitResult();
                // The tool type comes from the first input point, because fitted points carry
                // none.
                result = generateShapeData(fitResult, points.get(0).getType(), type,
                        false, averagePressure, averageTilt, averageVelocity);
            } else {
                LogUtil.d(TAG, "doShapeRecognize: fit failed");
                return;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "doShapeRecognize error", e);
        }
        if (mShapeRecognizeListener != null) {
            mShapeRecognizeListener.onShapeRecognized(result);
        }
    }

    @Override
    public boolean isComputeShapeEnable() {
        // True only after a successful model init, and false again after destroy.
        return mIsShapeRecognizeInitSuccess && mHandWritingGestureModel != null;
    }

    @Override
    public boolean isEstimateEnable() {
        // True only after a successful predictor init, and false again after destroy.
        return mIsPredictInitSuccess && mTrackPredCore != null;
    }

    @Override
    public void setOnShapeServiceConnectedCallback(OnShapeServiceConnectedCallback callback) {
        // There is no connection to wait for, so the callback fires at once and is not stored.
        if (callback != null) {
            callback.onShapeServiceConnected();
        }
    }

    @Override
    public void setShapeRecognizeListener(ShapeRecognizeListener listener) {
        this.mShapeRecognizeListener = listener;
    }

    /**
     * Nothing to unbind.
     */
    @Override
    public void unbindShapeServiceIfNeed() {

    }
}
