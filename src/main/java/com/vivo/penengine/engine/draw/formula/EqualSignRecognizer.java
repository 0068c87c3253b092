/*
 * Decides whether a group of handwritten strokes forms an equal sign by running an XGBoost model
 * on a 33-value feature vector. The constructor starts loading the model from an asset on a
 * single-thread executor, and the loaded model is handed to the main thread; until then
 * isEqualSign returns false. Each call turns the strokes into point traces and shifts them so the
 * smallest x and y become zero. It then measures each trace, combines those measures with the
 * relations between the first two traces into the vector, rounds it to whole numbers and compares
 * the model's first output with 0.5. Failures are logged and reported through VCodeUtils with a
 * numeric event code.
 */
package com.vivo.penengine.engine.draw.formula;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vivo.doodle.engine.entity.Point;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.ThreadPoolUtil;
import com.vivo.penengine.engine.draw.formula.test.TestEqualSign;
import com.vivo.penengine.toolpicker.util.VCodeUtils;
import com.vivo.xgboost.Xgboost;
import com.vivo.xgboost.exception.XgbException;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

public class EqualSignRecognizer {
    private static final String TAG = "EqualSignRecognizer";
    private static final boolean DEBUG_FEATURE = true;

    private Xgboost mXgboost;
    private Context mContext;
    /**
     * Single worker thread that runs model loading; release() shuts it down, and that shutdown
     * state tells a late load to discard its model.
     */
    private final ExecutorService mExecutorService = ThreadPoolUtil.getSingleThreadPool(null);
    /**
     * Used to publish the loaded model, so mXgboost is only assigned on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static, so the value stored through setMidModelProcessData is shared by every instance of
     * this class.
     */
    private static TestEqualSign.MidModelProcessData midModelProcessData = new TestEqualSign.MidModelProcessData();

    /**
     * Reads one double from a TraceFeatures, so the averaging, summing and per-index helpers can
     * work on any measure with the same code.
     */
    @FunctionalInterface
    private interface FeatureGetter {
        double get(TraceFeatures traceFeatures);
    }

    public EqualSignRecognizer(Context context) {
        this.mContext = context;
        // Loading is asynchronous, so the object is usable at once but predicts false until the
        // model arrives.
        loadModel(context);
    }

    /**
     * load recognized model from asset file
     */
    private void loadModel(Context context) {
        mExecutorService.execute(() -> {
                    try {
                        final String modelName = "xgb_model";
                        byte[] buffer;
                        int result = 0;
                        try (InputStream input = context.getAssets().open(modelName)) {
                            // Sizes the buffer from available(), then loops because read may
                            // return fewer bytes than asked; it stops when the buffer is full or
                            // read returns 0 or -1, with result holding the bytes read.
                            buffer = new byte[input.available()];
                            int n;
                            while (result < buffer.length
                                    && (n = input.read(buffer, result, buffer.length - result)) > 0) {
                                result += n;
                            }
                        }


                        // Decoded with the platform default charset; an empty asset gives an empty
                        // string and is reported as event 1000 without creating a model.
                        String xgModelStr = new String(buffer);
                        if (xgModelStr.isEmpty()) {
                            LogUtil.e(TAG, "Load model failed result = " + result);
                            VCodeUtils.uploadFormulaVCodeEvent(mContext, 1000);
                            return;
                        }

                        final Xgboost xgboost = new Xgboost();
                        xgboost.load(xgModelStr);

                        // The model is built on the worker thread but handed over on the main
                        // thread.
                        mainHandler.post(() -> {
                            // If release() ran before this post executes, nothing would unload the
                            // new model later, so it is unloaded here instead of being stored.
                            if (mExecutorService.isShutdown()) {
                                xgboost.unload();
                                return;
                            }
                            mXgboost = xgboost;
                            LogUtil.i(TAG, "Model loaded successfully");
                        });
                    } catch (IOException | XgbException e) {
                        LogUtil.e(TAG, "Load model failed: " + e);
                        VCodeUtils.uploadFormulaVCodeEvent(mContext, 1001);
                    }
                }
        );
    }

    /**
     * Stops the loader thread and unloads any model already stored; a load still in progress is
     * discarded by the shutdown check in loadModel.
     */
    public void release() {
        mExecutorService.shutdown();
        if (mXgboost != null) {
            mXgboost.unload();
            mXgboost = null;
        }
    }

    public void setMidModelProcessData(TestEqualSign.MidModelProcessData midModelProcessData) {
        this.midModelProcessData = midModelProcessData;
    }

    /**
     * drawing is equal-sign or not
     */
    public boolean isEqualSign(List<Stroke> strokes) {
        // Before the model has loaded, after release(), or after a failed load, the answer is
        // false.
        if (mXgboost == null) {
            LogUtil.e(TAG, "isDrawingEqualSign mXgboost is null");
            return false;
        }

        double[] data = convertStrokesToModelParameters(strokes);
        LogUtil.d(TAG, "start predict");
        try {
            // Only the first entry of the model output is read; it must be strictly above 0.5, so
            // exactly 0.5 gives false.
            float[] predict = mXgboost.predict(data);
            float result = predict[0];
            LogUtil.d(TAG, "predict result = " + predict[0]);
            return result > 0.5;
        } catch (XgbException e) {
            LogUtil.e(TAG, "isDrawingEqualSign failed" + e);
            VCodeUtils.uploadFormulaVCodeEvent(mContext, 1005, e.getMessage());
        }
        return false;
    }

    /**
     * Convert a set of Stroke objects into arrays of model input parameters.
     * This method processes the input strokes to extract features and normalizes them according to model requirements.
     * The output format matches what the XGBoost model expects for prediction.
     *
     * @param strokes List of Stroke objects representing user drawn strokes
     * @return double[] Array of model input parameters
     */
    private double[] convertStrokesToModelParameters(List<Stroke> strokes) {
        List<List<double[]>> traces = convertStrokesToTraces(strokes);
        List<Double> features;
        // Fewer than two traces is only logged; the relation features are then filled with zeros
        // by buildFeatureVector.
        if (traces.size() < 2) {
            LogUtil.d(TAG, "convertStrokesToModelParameters traces.size() < 2. traces size = "
                    + traces.size() + "; strokes size = " + (strokes == null ? 0 : strokes.size()));
        }
        // normalizeTraces returns null for non-finite coordinates or when there are no points, and
        // extractFeatures turns that into the all-zero vector.
        List<List<double[]>> normalizedTraces = normalizeTraces(traces);
        features = extractFeatures(normalizedTraces);

        return features.stream().mapToDouble(Double::doubleValue).toArray();
    }

    /**
     * Convert a set of Stroke objects into trace points arrays.
     * Each stroke contains multiple points. The method sequentially converts these points into coordinate pairs.
     *
     * @param strokes List of Stroke objects representing user drawn strokes
     * @return List<List<double[]>> - List of traces where each trace contains a list of points
     */
    private List<List<double[]>> convertStrokesToTraces(List<Stroke> strokes) {
        // A null list yields no traces; null strokes, strokes without points and null points are
        // dropped below, so there can be fewer traces than strokes.
        if (strokes == null) {
            return Collections.emptyList();
        }

        List<List<double[]>> traces = new ArrayList<>(strokes.size());
        for (Stroke stroke : strokes) {
            if (stroke == null) {
                LogUtil.d(TAG, "convertStrokesToTraces stroke is null");
                VCodeUtils.uploadFormulaVCodeEvent(mContext, 1002, "stroke is null");
                continue;
            }
            
            List<Point> points = stroke.getPoints(true);
            if (points == null || points.isEmpty()) {
                LogUtil.d(TAG, "convertStrokesToTraces points is null or empty stroke= " + stroke.getId());
                VCodeUtils.uploadFormulaVCodeEvent(mContext, 1002, "stroke no points");
                continue;
            }

            List<double[]> stylusPoints = new ArrayList<>(points.size());
            for (Point point : points) {
                if (point != null) {
                    stylusPoints.add(new double[]{point.getX(), point.getY()});
                }
            }
            
            // A stroke whose points were all null adds no trace, so every trace handed on has at
            // least one point.
            if (!stylusPoints.isEmpty()) {
                traces.add(stylusPoints);
            }
        }
        return traces;
    }

    private List<Double> createEmptyFeatureVector() {
        // 33 matches the 8 basic, 21 relation and 4 per-trace values built by buildFeatureVector,
        // so the model always receives the same input length.
        return Collections.nCopies(33, 0.0);
    }

    /**
     * feature extraction
     */
    private List<Double> extractFeatures(List<List<double[]>> traces) {
        try {
            // Event 1003 covers null or empty input, including the null returned by
            // normalizeTraces.
            if (traces == null || traces.isEmpty()) {
                VCodeUtils.uploadFormulaVCodeEvent(mContext, 1003);
                return createEmptyFeatureVector();
            }

            if (traces.size() < 2) {
                LogUtil.d(TAG, "extractFeatures traces.size() < 2 size =  " + traces.size());
            }

            List<TraceFeatures> featuresList = new ArrayList<>(traces.size());
            int totalPoints = 0;

            for (List<double[]> trace : traces) {
                if (trace != null && !trace.isEmpty()) {
                    TraceFeatures features = computeSingleTraceFeatures(trace);
                    featuresList.add(features);
                    // totalPoints counts only the points of traces that were measured.
                    totalPoints += trace.size();
                }
            }

            List<Double> featureVector = buildFeatureVector(featuresList, totalPoints);
            logFeatureVector(featureVector);

            return applyRounding(featureVector);
        } catch (Exception e) {
            // Any exception while measuring or building falls back to the zero vector and is
            // reported as event 1004.
            LogUtil.e(TAG, "Feature extraction error: " + e.getMessage());
            VCodeUtils.uploadFormulaVCodeEvent(mContext, 1004);
            return createEmptyFeatureVector();
        }
    }

    /**
     * calculate total features and center coords
     */
    private TraceFeatures computeSingleTraceFeatures(List<double[]> trace) {
        TraceFeatures features = new TraceFeatures();
        double[] totalXY = new double[2]; // [0]:X[1]:Y
        double[] start = trace.get(0);
        double[] end = trace.get(trace.size() - 1);

        // orientation features
        features.startEndDistance = (Math.hypot(end[0] - start[0], end[1] - start[1]));
        // atan2 gives radians in -pi..pi for the line from first to last point; for the example
        // below it is atan2(10,3) ≈ 1.28, and startEndDistance is hypot(3,10) ≈ 10.44.
        features.orientation = (Math.atan2(end[1] - start[1], end[0] - start[0]));

        // coordinate features
        double xMin = start[0], xMax = start[0];
        double yMin = start[1], yMax = start[1];
        double prevX = start[0], prevY = start[1];

        // One pass collects the coordinate sums, the box and the path length. For
        // (0,0),(3,4),(3,10): length 5+6=11, meanX 2, meanY 14/3, x 0..3, y 0..10, aspectRatio
        // 0.3.
        for (double[] point : trace) {
            // position accumulation
            totalXY[0] += point[0];
            totalXY[1] += point[1];

            // bounding box update
            xMin = Math.min(xMin, point[0]);
            xMax = Math.max(xMax, point[0]);
            yMin = Math.min(yMin, point[1]);
            yMax = Math.max(yMax, point[1]);

            // length calculation
            if (point != start) { // avoid zero-length for first point
                // The first element is the same array object as start, so the reference check
                // skips it; every later point adds its distance from the previous one.
                features.length += (Math.hypot(point[0] - prevX, point[1] - prevY));
            }
            prevX = point[0];
            prevY = point[1];
        }

        // center calculation
        features.meanX = (trace.size() > 0 ? totalXY[0] / trace.size() : 0);
        features.meanY = (trace.size() > 0 ? totalXY[1] / trace.size() : 0);

        // bounding box
        features.boundingBox = new BoundingBox(xMin, xMax, yMin, yMax);

        // aspect ratio
        double width = xMax - xMin;
        double height = yMax - yMin;
        // A trace with no vertical extent (height 0) gets aspectRatio 0 instead of a division by
        // zero.
        features.aspectRatio = (height != 0 ? width / height : 0);

        return features;
    }

    /**
     * Shifts every point by the same offset so the smallest x and y over all traces become 0,
     * keeping the traces' relative positions, and rounds each coordinate to two decimals.
     */
    private static List<List<double[]>> normalizeTraces(List<List<double[]>> traces) {
        // 检查所有输入点是否有效
        for (List<double[]> trace : traces) {
            for (double[] point : trace) {
                if (!Double.isFinite(point[0]) || !Double.isFinite(point[1])) {
                    return null;
                }
            }
        }

        // 标准化逻辑
        List<double[]> allPoints = new ArrayList<>();
        for (List<double[]> trace : traces) {
            allPoints.addAll(trace);
        }
        if (allPoints.isEmpty()) {
            return null;
        }
        double minX = allPoints.get(0)[0];
        double minY = allPoints.get(0)[1];
        for (double[] point : allPoints) {
            if (point[0] < minX) minX = point[0];
            if (point[1] < minY) minY = point[1];
        }
        List<List<double[]>> normalizedTraces = new ArrayList<>();
        for (List<double[]> trace : traces) {
            List<double[]> normalizedTrace = new ArrayList<>();
            for (double[] point : trace) {
                double newX = point[0] - minX;
                double newY = point[1] - minY;

                //  检查转换后的坐标是否有效
                if (Double.isFinite(newX) && Double.isFinite(newY)) {
                    // BigDecimal.valueOf works on the double's shortest decimal form, so with
                    // HALF_UP, points (10.125,5) and (12,7) become (0,0) and (1.88,2).
                    normalizedTrace.add(new double[]{
                            BigDecimal.valueOf(newX).setScale(2, RoundingMode.HALF_UP).doubleValue(), BigDecimal.valueOf(newY).setScale(2, RoundingMode.HALF_UP).doubleValue()
                    });
                } else {
                    return null;
                }
            }
            normalizedTraces.add(normalizedTrace);
        }
        return normalizedTraces;
    }

    /**
     * building features vector
     */
    private List<Double> buildFeatureVector(List<TraceFeatures> featuresList, int totalPoints) {
        // Indices 0-7 hold basic values, 8-28 relations of the first two traces and 29-32
        // orientation and aspectRatio of traces 0 and 1; the model receives them by position, so
        // this order must be kept.
        List<Double> vector = new ArrayList<>(35); // pre-size for performance

        // basic features (8)
        vector.add((double) featuresList.size());
        vector.add((double) totalPoints);
        vector.add(safeAverage(featuresList, f -> f.length));
        vector.add(safeSum(featuresList, f -> f.length));
        vector.add(safeAverage(featuresList, f -> f.orientation));
        vector.add(safeAverage(featuresList, f -> Math.abs(f.orientation)));
        vector.add(safeAverage(featuresList, f -> f.startEndDistance));
        vector.add(safeAverage(featuresList, f -> f.aspectRatio));

        // Only the first two traces are compared; any further traces count only in the basic
        // features.
        if (featuresList.size() >= 2) {
            TraceFeatures t1 = featuresList.get(0);
            TraceFeatures t2 = featuresList.get(1);

            // relation features (21)
            vector.add(Math.abs(t1.orientation - t2.orientation));

            // length group
            double lenDiff = t1.length - t2.length;
            double maxLen = Math.max(t1.length, t2.length);
            double minLen = Math.min(t1.length, t2.length);
            // Ratios go through safeDivide, which returns 0 for a zero denominator. Lengths 100
            // and 80 give 20, 20/100=0.2, 0.8, log(1.25) ≈ 0.22 and 20/90 ≈ 0.22.
            vector.addAll(Arrays.asList(
                    Math.abs(lenDiff),
                    safeDivide(lenDiff, maxLen),
                    safeDivide(minLen, maxLen),
                    Math.log(safeDivide(maxLen, minLen)),
                    safeDivide(lenDiff, (t1.length + t2.length) / 2.0)
            ));

            // position group
            BoundingBox b1 = t1.boundingBox;
            BoundingBox b2 = t2.boundingBox;
            double overlapX = Math.max(0, Math.min(b1.maxX, b2.maxX) - Math.max(b1.minX, b2.minX));
            // Gap between the two boxes along x, 0 when their x ranges touch or overlap; x ranges
            // 0..10 and 15..30 give 5, and overlapX is then 0.
            double verticalDiff = b1.maxX < b2.minX ? b2.minX - b1.maxX :
                    b2.maxX < b1.minX ? b1.minX - b2.maxX : 0;
            double width1 = b1.maxX - b1.minX;
            double width2 = b2.maxX - b2.minX;

            vector.add(safeDivide(Math.abs(width1 - width2), Math.max(width1, width2)));
            vector.add(safeDivide(Math.min(width1, width2), Math.max(width1, width2)));
            vector.add(Math.abs(t1.aspectRatio - t2.aspectRatio));

            // center positions
            vector.add(Math.abs(t1.meanX - t2.meanX));
            vector.add(Math.abs(t1.meanY - t2.meanY));
            vector.add(Math.abs(t1.boundingBox.minX - t2.boundingBox.minX));
            vector.add(Math.abs(t1.boundingBox.maxX - t2.boundingBox.maxX));
            vector.add(Math.abs((b1.minX + b1.maxX) / 2.0 - (b2.minX + b2.maxX) / 2.0));
            vector.add(Math.abs((b1.minY + b1.maxY) / 2.0 - (b2.minY + b2.maxY) / 2.0));

            vector.add(verticalDiff);
            vector.add(safeDivide(verticalDiff, (width1 + width2) / 2.0));
            // Overlap on x relative to the combined x span, to the mean width and to the narrower
            // width, in that order.
            vector.add(safeDivide(overlapX, Math.max(b1.maxX, b2.maxX) - Math.min(b1.minX, b2.minX)));
            vector.add(safeDivide(overlapX, (width1 + width2) / 2.0));
            vector.add(safeDivide(overlapX, Math.min(width1, width2)));
            // Overlap on y divided by the combined y span; two separate bars, one above the other,
            // give 0.
            vector.add(safeDivide(Math.max(0,
                            Math.min(b1.maxY, b2.maxY) - Math.max(b1.minY, b2.minY)),
                    Math.max(b1.maxY, b2.maxY) - Math.min(b1.minY, b2.minY)));
        } else {
            // Keeps the relation block at 21 entries so the later positions stay fixed.
            vector.addAll(Collections.nCopies(21, 0.0));
            LogUtil.d(TAG, "buildFeatureVector: featuresList.size() = " + featuresList.size());
        }

        // other features (4)
        addOptionalFeature(vector, featuresList, 0, f -> f.orientation);
        addOptionalFeature(vector, featuresList, 1, f -> f.orientation);
        addOptionalFeature(vector, featuresList, 0, f -> f.aspectRatio);
        addOptionalFeature(vector, featuresList, 1, f -> f.aspectRatio);

        return vector;
    }

    /**
     * Appends the measure of the trace at index, or 0 when that trace is missing, so each call
     * adds exactly one entry.
     */
    private void addOptionalFeature(List<Double> vector, List<TraceFeatures> list, int index, FeatureGetter getter) {
        double value = list.size() > index ? getter.get(list.get(index)) : 0.0;
        vector.add(value);
    }

    private double safeAverage(List<TraceFeatures> list, FeatureGetter getter) {
        return list.isEmpty() ? 0.0 :
                list.stream().mapToDouble(getter::get).average().orElse(0.0);
    }

    private double safeSum(List<TraceFeatures> list, FeatureGetter getter) {
        return list.stream().mapToDouble(getter::get).sum();
    }

    private double safeDivide(double numerator, double denominator) {
        return denominator != 0 ? numerator / denominator : 0.0;
    }

    private List<Double> applyRounding(List<Double> vector) {
        // Math.round rounds half up to the nearest whole number, so 0.8 becomes 1, 0.22 becomes 0
        // and -2.5 becomes -2.
        return vector.stream()
                .map(v -> (double) Math.round(v))
                .collect(Collectors.toList());
    }

    private void logFeatureVector(List<Double> vector) {
        // serializeSpecialFloatingPointValues lets Gson write NaN and Infinity instead of throwing
        // on them.
        Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
        LogUtil.d(TAG, "FeatureVector: " + gson.toJson(vector));
    }

    /**
     * Per-trace measures: length is the path length along the points, startEndDistance the
     * straight distance from first to last point, and meanX and meanY the averages of the points.
     */
    private static class TraceFeatures {
        double length;
        double orientation;
        double startEndDistance;
        double aspectRatio;
        double meanX, meanY;
        BoundingBox boundingBox;
    }

    /**
     * Axis-aligned extent of one trace's points.
     */
    private static class BoundingBox {
        final double minX, maxX;
        final double minY, maxY;

        BoundingBox(double minX, double maxX, double minY, double maxY) {
            this.minX = minX;
            this.maxX = maxX;
            this.minY = minY;
            this.maxY = maxY;
        }
    }
}
