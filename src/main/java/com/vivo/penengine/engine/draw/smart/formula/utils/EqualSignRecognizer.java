/*
 * Decides whether a set of pen strokes forms an equal sign by turning them into a 33-value feature
 * vector and scoring it with an XGBoost model. The model is read from the "xgb_model" asset on a
 * single background thread and handed to the main thread, so isEqualSign answers false until that
 * hand-off has happened and again after release. Strokes become point lists, which are shifted so
 * the smallest x and y are zero and rounded to two decimals. Each trace is then summarized and the
 * first two traces are compared, and every feature is rounded to a whole number before prediction.
 * A model output above 0.5 counts as an equal sign. Failures along the way are logged and reported
 * through VCodeUtils, and fall back to an all-zero vector or a false answer.
 */
package com.vivo.penengine.engine.draw.smart.formula.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vivo.doodle.engine.entity.Point;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.ThreadPoolUtil;
import com.vivo.penengine.engine.draw.smart.formula.test.TestEqualSign;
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

/**
 * 等号识别器：完全集成XGBOOST模型
 */
public class EqualSignRecognizer {

    private static final boolean DEBUG_FEATURE = true; // 是否输出特征向量日志
    private static final String TAG = "EqualSignRecognizer";

    private static TestEqualSign.MidModelProcessData midModelProcessData
            = new TestEqualSign.MidModelProcessData();

    /**
     * Single-thread pool that runs only the model load. Release shuts it down, and the main-thread
     * callback checks this shutdown state to decide between keeping and unloading a freshly loaded
     * model.
     */
    private final ExecutorService mExecutorService = ThreadPoolUtil.getSingleThreadPool(null);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until the assignment posted by loadModel runs on the main thread, and null again after
     * release; isEqualSign treats null as "not an equal sign".
     */
    private Xgboost mXgboost;
    private Context mContext;

    /**
     * Starts the asynchronous model load right away, so the object is usable immediately but
     * predicts false until the model arrives.
     */
    public EqualSignRecognizer(Context context) {
        mContext = context;
        loadModel(context);
    }

    /**
     * Axis-aligned extent of one trace in normalized coordinates, taken from the running min/max
     * in computeSingleTraceFeatures.
     */
    private static class BoundingBox {
        final double minX, maxX, minY, maxY;

        BoundingBox(double minX, double maxX, double minY, double maxY) {
            this.minX = minX;
            this.maxX = maxX;
            this.minY = minY;
            this.maxY = maxY;
        }
    }

    /**
     * Per-trace summary: polyline length, straight first-to-last distance and angle (radians from
     * atan2), width-to-height ratio, mean point and bounding box.
     */
    private static class TraceFeatures {
        double length, startEndDistance, aspectRatio, meanX, meanY, orientation;
        BoundingBox boundingBox;
    }

    /**
     * Returns null when any coordinate is NaN or infinite or there are no points at all. Otherwise
     * it returns a new list in which every point is shifted by the smallest x and smallest y over
     * all traces and rounded to two decimals half-up. Example: points (105.3, 40.127) and (110,
     * 50) give the minimum (105.3, 40.127), so they become (0.0, 0.0) and (4.7, 9.87).
     */
    private static List<List<double[]>> normalizeTraces(List<List<double[]>> traces) {
        for (List<double[]> trace : traces) {
            for (double[] p : trace) {
                if (!Double.isFinite(p[0]) || !Double.isFinite(p[1])) return null;
            }
        }
        List<double[]> allPoints = new ArrayList<>();
        for (List<double[]> trace : traces) allPoints.addAll(trace);
        if (allPoints.isEmpty()) return null;
        double minX = allPoints.get(0)[0], minY = allPoints.get(0)[1];
        for (double[] p : allPoints) {
            if (p[0] < minX) minX = p[0];
            if (p[1] < minY) minY = p[1];
        }
        List<List<double[]>> newTraces = new ArrayList<>();
        for (List<double[]> trace : traces) {
            List<double[]> newTrace = new ArrayList<>();
            for (double[] p : trace) {
                double nx = p[0] - minX;
                double ny = p[1] - minY;
                // Subtracting two finite values can still overflow to infinity when they lie far
                // apart, e.g. 1e308 minus -1e308, hence the second check.
                if (!Double.isFinite(nx) || !Double.isFinite(ny)) return null;
                // BigDecimal.valueOf works from the double's shortest decimal string, so rounding
                // acts on the printed value rather than its binary expansion.
                nx = BigDecimal.valueOf(nx).setScale(2, RoundingMode.HALF_UP).doubleValue();
                ny = BigDecimal.valueOf(ny).setScale(2, RoundingMode.HALF_UP).doubleValue();
                newTrace.add(new double[]{nx, ny});
            }
            newTraces.add(newTrace);
        }
        return newTraces;
    }

    /**
     * Mean of one feature over all traces, or 0 for an empty list.
     */
    private double safeAverage(List<TraceFeatures> list, FeatureGetter getter) {
        return list.isEmpty() ? 0.0 : list.stream().mapToDouble(getter::get).average().orElse(0.0);
    }

    private double safeSum(List<TraceFeatures> list, FeatureGetter getter) {
        return list.stream().mapToDouble(getter::get).sum();
    }

    /**
     * Yields 0 rather than Infinity or NaN for a zero denominator, e.g. the width ratio of two
     * perfectly vertical traces whose widths are both 0.
     */
    private double safeDivide(double numerator, double denominator) {
        return denominator != 0 ? numerator / denominator : 0.0;
    }

    /**
     * Produces 33 values in a fixed order that the model depends on. The first 8 are aggregates
     * over all traces. The next 21 relate the first two traces and are zeros when there are fewer
     * than two. The last 4 are the orientation and aspect ratio of traces 0 and 1, with 0 for a
     * missing trace. Traces past the second affect only the aggregates. Changing the entries or
     * their order changes the model input and must keep createEmptyFeatureVector's length in step.
     */
    private List<Double> buildFeatureVector(List<TraceFeatures> features, int totalPoints) {
        List<Double> vector = new ArrayList<>(35);

        // 基础特征
        vector.add((double) features.size());
        vector.add((double) totalPoints);
        vector.add(safeAverage(features, f -> f.length));
        vector.add(safeSum(features, f -> f.length));
        vector.add(safeAverage(features, f -> f.orientation));
        vector.add(safeAverage(features, f -> Math.abs(f.orientation)));
        vector.add(safeAverage(features, f -> f.startEndDistance));
        vector.add(safeAverage(features, f -> f.aspectRatio));

        // 轨迹关系特征（仅当大于等于2个轨迹时）
        if (features.size() >= 2) {
            // Five length comparisons of the first two traces; with len1 = 6 and len2 = 4 they are
            // 2, 2/6, 4/6, log(1.5) and 2/5.
            Double[] pairFeatures = new Double[5];
            TraceFeatures f1 = features.get(0);
            TraceFeatures f2 = features.get(1);
            vector.add(Math.abs(f1.orientation - f2.orientation));
            double len1 = f1.length, len2 = f2.length;
            double maxLen = Math.max(len1, len2);
            double minLen = Math.min(len1, len2);
            pairFeatures[0] = Math.abs(len1 - len2);
            pairFeatures[1] = safeDivide(len1 - len2, maxLen);
            pairFeatures[2] = safeDivide(minLen, maxLen);
            pairFeatures[3] = Math.log(safeDivide(maxLen, minLen));
            pairFeatures[4] = safeDivide(len1 - len2, (len1 + len2) / 2.0);
            vector.addAll(Arrays.asList(pairFeatures));

            BoundingBox b1 = f1.boundingBox, b2 = f2.boundingBox;
            // Overlap of the two x-ranges, clamped at 0. For x-ranges [0,10] and [2,12] it is 8,
            // the union span is 12 and the average width is 10, so the ratios below come out as
            // 8/12, 0.8 and 0.8.
            double overlapX = Math.max(0, Math.min(b1.maxX, b2.maxX) - Math.max(b1.minX, b2.minX));
            // The gap stays 0 when the x-ranges touch or overlap; for [0,4] and [6,10] it is 2,
            // whichever trace comes first.
            double horizontalGap = 0;
            if (b1.maxX < b2.minX) horizontalGap = b2.minX - b1.maxX;
            else if (b2.maxX < b1.minX) horizontalGap = b1.minX - b2.maxX;
            // Relative width difference: 0 for equal widths, and 0.8 for widths 10 and 2.
            double widthConsistencyRatio = safeDivide(Math.abs((b1.maxX - b1.minX) - (b2.maxX - b2.minX)), Math.max(b1.maxX - b1.minX, b2.maxX - b2.minX));
            double widthRatio = safeDivide(Math.min(b1.maxX - b1.minX, b2.maxX - b2.minX), Math.max(b1.maxX - b1.minX, b2.maxX - b2.minX));
            vector.add(widthConsistencyRatio);
            vector.add(widthRatio);
            vector.add(Math.abs(f1.aspectRatio - f2.aspectRatio));
            vector.add(Math.abs(f1.meanX - f2.meanX));
            vector.add(Math.abs(f1.meanY - f2.meanY));
            vector.add(Math.abs(f1.boundingBox.minX - f2.boundingBox.minX));
            vector.add(Math.abs(f1.boundingBox.maxX - f2.boundingBox.maxX));
            vector.add(Math.abs((b1.minX + b1.maxX) / 2.0 - (b2.minX + b2.maxX) / 2.0));
            vector.add(Math.abs((b1.minY + b1.maxY) / 2.0 - (b2.minY + b2.maxY) / 2.0));
            vector.add(horizontalGap);
            double avgWidth = ((b1.maxX - b1.minX) + (b2.maxX - b2.minX)) / 2.0;
            vector.add(safeDivide(horizontalGap, avgWidth));
            vector.add(safeDivide(overlapX, Math.max(b1.maxX, b2.maxX) - Math.min(b1.minX, b2.minX)));
            vector.add(safeDivide(overlapX, avgWidth));
            vector.add(safeDivide(overlapX, Math.min(b1.maxX - b1.minX, b2.maxX - b2.minX)));
            double overlapY = Math.max(0, Math.min(b1.maxY, b2.maxY) - Math.max(b1.minY, b2.minY));
            vector.add(safeDivide(overlapY, Math.max(b1.maxY, b2.maxY) - Math.min(b1.minY, b2.minY)));
        } else {
            // Padding keeps the vector at 33 entries, so the per-trace features that follow stay
            // at the same positions.
            vector.addAll(Collections.nCopies(21, 0.0)); // 21个轨迹关系特征默认填充0
            LogUtil.d(TAG, "buildFeatureVector: featuresList.size() = " + features.size());
        }

        // 单轨迹特征（仅当存在时）
        addOptionalFeature(vector, features, 0, f -> f.orientation);
        addOptionalFeature(vector, features, 1, f -> f.orientation);
        addOptionalFeature(vector, features, 0, f -> f.aspectRatio);
        addOptionalFeature(vector, features, 1, f -> f.aspectRatio);

        return vector;
    }

    private void addOptionalFeature(List<Double> vector, List<TraceFeatures> features,
                                    int index, FeatureGetter getter) {
        vector.add(features.size() > index ? getter.get(features.get(index)) : 0.0);
    }

    /**
     * Reads one field of a TraceFeatures as a primitive double, so the averaging, summing and
     * optional-feature helpers can share one shape.
     */
    @FunctionalInterface
    private interface FeatureGetter {
        double get(TraceFeatures f);
    }

    /**
     * Null or empty input, including the null that normalizeTraces returns for bad points, reports
     * an event and yields the all-zero vector; any exception during extraction does the same.
     * Empty traces inside the list are skipped and don't count toward totalPoints.
     */
    private List<Double> extractFeatures(List<List<double[]>> traces) {
        try {
            if (traces == null || traces.isEmpty()) {
                VCodeUtils.uploadFormulaVCodeEvent(mContext, 1003);
                return createEmptyFeatureVector();
            }
            if (traces.size() < 2) {
                LogUtil.d(TAG, "extractFeatures traces.size() < 2 size =  " + traces.size());
            }

            List<TraceFeatures> traceFeatures = new ArrayList<>(traces.size());
            int totalPoints = 0;
            for (List<double[]> trace : traces) {
                if (trace == null || trace.isEmpty()) {
                    continue;
                }
                // computeSingleTraceFeatures reads the first point unconditionally, so the empty
                // check above is required.
                traceFeatures.add(computeSingleTraceFeatures(trace));
                totalPoints += trace.size();
            }

            List<Double> features = buildFeatureVector(traceFeatures, totalPoints);
            logFeatureVector(features);
            return applyRounding(features);
        } catch (Exception e) {
            LogUtil.e(TAG, "Feature extraction error: " + e.getMessage());
            VCodeUtils.uploadFormulaVCodeEvent(mContext, 1004);
            return createEmptyFeatureVector();
        }
    }

    /**
     * The pipeline used by isEqualSign runs strokes to traces, then normalization and feature
     * extraction, then unboxing into the double array that predict takes.
     */
    private double[] convertStrokesToModelParameters(List<Stroke> strokes) {
        List<List<double[]>> traces = convertStrokesToTraces(strokes);
        if (traces.size() < 2) {
            LogUtil.d(TAG, "convertStrokesToModelParameters traces.size() < 2. traces size = "
                    + traces.size() + "; strokes size = " + (strokes == null ? 0 : strokes.size()));
        }
        traces = normalizeTraces(traces);
        return extractFeatures(traces).stream()
                .mapToDouble(Double::doubleValue)
                .toArray();
    }

    /**
     * Skips null strokes and strokes without points, reporting each one. It also drops null points
     * and never adds an empty trace, so every returned trace has at least one point. A null input
     * gives an empty list.
     */
    private List<List<double[]>> convertStrokesToTraces(List<Stroke> strokes) {
        if (strokes == null) {
            return Collections.emptyList();
        }
        List<List<double[]>> resultList = new ArrayList<>(strokes.size());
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
            List<double[]> tracePoints = new ArrayList<>(points.size());
            for (Point point : points) {
                if (point != null) {
                    tracePoints.add(new double[]{point.getX(), point.getY()});
                }
            }
            if (!tracePoints.isEmpty()) {
                resultList.add(tracePoints);
            }
        }
        return resultList;
    }

    private List<Double> createEmptyFeatureVector() {
        // Must match the length of buildFeatureVector's output (8 + 21 + 4 = 33), so the model
        // gets the same input size on the success and fallback paths.
        return Collections.nCopies(33, 0.0);
    }

    /**
     * Runs on the executor: reads the whole asset into memory, parses it into a new Xgboost, and
     * only then posts the assignment to the main thread. An empty asset or a read or parse failure
     * leaves mXgboost null and reports an event.
     */
    private void loadModel(Context context) {
        mExecutorService.execute(() -> {
            try {
                byte[] buffer;
                int result = 0;
                try (InputStream is = context.getAssets().open("xgb_model")) {
                    // available() is taken as the full asset size. The loop keeps reading until
                    // the buffer is full or read reports end of stream, because a single read may
                    // return fewer bytes.
                    buffer = new byte[is.available()];
                    int n;
                    while (result < buffer.length
                            && (n = is.read(buffer, result, buffer.length - result)) > 0) {
                        result += n;
                    }
                }
                // Decodes with the platform default charset.
                String modelContent = new String(buffer);
                if (!modelContent.isEmpty()) {
                    Xgboost tempXgb = new Xgboost();
                    tempXgb.load(modelContent);
                    mainHandler.post(() -> {
                        if (mExecutorService.isShutdown()) {
                            tempXgb.unload();
                            return;
                        }
                        mXgboost = tempXgb;
                        LogUtil.i(TAG, "Model loaded successfully");
                    });
                } else {
                    LogUtil.e(TAG, "Load model failed result = " + result);
                    VCodeUtils.uploadFormulaVCodeEvent(mContext, 1000);
                }
            } catch (IOException | XgbException e) {
                LogUtil.e(TAG, "Load model failed: " + e);
                VCodeUtils.uploadFormulaVCodeEvent(mContext, 1001);
            }
        });
    }

    /**
     * Rounds every feature to the nearest whole number with Math.round, so a ratio of 0.8 becomes
     * 1.0, 0.49 becomes 0.0 and a length of 12.5 becomes 13.0. The model sees these integers, not
     * the raw values.
     */
    private List<Double> applyRounding(List<Double> vector) {
        return vector.stream()
                .map(feature -> (double) Math.round(feature))
                .collect(Collectors.toList());
    }

    /**
     * Logs the unrounded vector; serializeSpecialFloatingPointValues lets Gson print NaN or
     * Infinity instead of throwing on them.
     */
    private void logFeatureVector(List<Double> vector) {
        if (DEBUG_FEATURE) {
            Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
            LogUtil.d(TAG, "FeatureVector: " + gson.toJson(vector));
        }
    }

    /**
     * Requires a non-empty point list. Example: (0,0), (3,4) gives length 5, start-end distance 5,
     * orientation atan2(4,3) ≈ 0.93, mean (1.5, 2), box x 0..3 and y 0..4, and aspect ratio 0.75.
     * A flat stroke (0,0), (3,0), (6,0) gets aspect ratio 0 because its height is 0.
     */
    private TraceFeatures computeSingleTraceFeatures(List<double[]> points) {
        TraceFeatures features = new TraceFeatures();
        double[] sum = new double[2];
        // 复制首尾点作为最小/最大值累加器，避免改写原始点
        double[] min = points.get(0).clone();
        double[] max = points.get(points.size() - 1).clone();

        // Before the loop, min holds the first point and max holds the last, so this distance and
        // angle run from the first point to the last, not across the bounding box.
        features.startEndDistance = Math.hypot(
                max[0] - min[0],
                max[1] - min[1]
        );
        features.orientation = Math.atan2(max[1] - min[1], max[0] - min[0]);

        double prevX = min[0], prevY = min[1];
        for (double[] p : points) {
            double px = p[0], py = p[1];
            sum[0] += px;
            sum[1] += py;
            // Every point passes through here, so the final min and max form the true bounding box
            // whatever their starting values were.
            min[0] = Math.min(min[0], px);
            max[0] = Math.max(max[0], px);
            min[1] = Math.min(min[1], py);
            max[1] = Math.max(max[1], py);

            // The first point has no predecessor and adds no segment; the check compares array
            // references, not coordinates.
            if (p != points.get(0)) {
                features.length += Math.hypot(
                        p[0] - prevX,
                        p[1] - prevY
                );
            }
            prevX = px;
            prevY = py;
        }

        int count = points.size();
        features.meanX = count > 0 ? sum[0] / count : 0;
        features.meanY = count > 0 ? sum[1] / count : 0;
        features.boundingBox = new BoundingBox(min[0], max[0], min[1], max[1]);

        double height = max[1] - min[1];
        features.aspectRatio = height != 0 ?
                (max[0] - min[0]) / height : 0;
        return features;
    }

    /**
     * Returns false when the model isn't loaded yet or has been released, or when prediction
     * throws. Otherwise the first model output decides, and exactly 0.5 counts as not an equal
     * sign.
     */
    public boolean isEqualSign(List<Stroke> strokes) {
        if (mXgboost == null) {
            LogUtil.e(TAG, "isDrawingEqualSign mXgboost is null");
            return false;
        }
        double[] modelParams = convertStrokesToModelParameters(strokes);
        LogUtil.d(TAG, "start predict");
        try {
            float[] predict = mXgboost.predict(modelParams);
            LogUtil.d(TAG, "predict result = " + predict[0]);
            boolean isEqualSign = predict[0] > 0.5;
            return isEqualSign;
        } catch (XgbException e) {
            LogUtil.e(TAG, "isDrawingEqualSign failed" + e);
            VCodeUtils.uploadFormulaVCodeEvent(mContext, 1005, e.getMessage());
            return false;
        }
    }

    public void release() {
        // Stops accepting new tasks; the model is unloaded only if it was assigned. One that
        // finishes loading later is unloaded instead of assigned.
        mExecutorService.shutdown();
        // Once this clears the field, isEqualSign returns false without building features.
        if (mXgboost != null) {
            mXgboost.unload();
            mXgboost = null;
        }
    }

    /**
     * 设置中间模型处理数据。
     */
    public void setMidModelProcessData(TestEqualSign.MidModelProcessData midModelData) {
        // The field is static, so this replaces the value seen by every EqualSignRecognizer
        // instance.
        midModelProcessData = midModelData;
    }
}
