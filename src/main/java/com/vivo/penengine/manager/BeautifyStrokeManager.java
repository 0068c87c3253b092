/*
 * Singleton that binds to an external stroke-beautifying service and turns handwritten Stroke
 * lists into beautified strokes. create() requests the bind, the ServiceConnection stores the
 * proxy and fires the optional callback, and destroy() unbinds and drops the callback. Every
 * service call first checks isServiceConnected(), so callers should wait for the callback before
 * beautifying. Both beautify paths rebuild each returned stroke as a new Stroke that takes the pen
 * and geometry of an original stroke, a fresh id, rising timestamps, averaged tilt and velocity,
 * and DOWN/MOVE/UP actions.
 */
package com.vivo.penengine.manager;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;

import com.vivo.doodle.engine.entity.Pen;
import com.vivo.doodle.engine.entity.Point;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penalgoengine.entity.BeautifyPoint;
import com.vivo.penalgoengine.entity.BeautifyResult;
import com.vivo.penalgoengine.entity.BeautifyStroke;
import com.vivo.penalgoengine.entity.BeautifyWord;
import com.vivo.penalgoengine.entity.HandWritingStroke;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.MathUtil;
import com.vivo.penengine.engine.entity.BeautifyStrokeResult;
import com.vivo.penengine.engine.util.ConvertUtil;
import com.vivo.penengine.engine.util.DoodleUtil;
import com.vivo.penengine.engine.util.StrokeIdBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pm.AnimViewBean;

/**
 * 笔迹美化模块管理类
 */
public class BeautifyStrokeManager {

    private static final String TAG = "BeautifyStrokeManager";
    private static final String ACTION_BEAUTIFY_STROKE_SERVICE = "com.vivo.penalgoengine.intent" +
            ".ACTION_BEAUTIFY_STROKE_SERVICE";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance; the
     * constructor keeps only the application context, so this static reference does not hold an
     * Activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile BeautifyStrokeManager sBeautifyStrokeManager = null;
    private final Context mContext;
    /**
     * Remote proxy; null until onServiceConnected runs and cleared again on disconnect or unbind.
     */
    private AnimViewBean mBeautifyStrokeService;
    /**
     * True only between onServiceConnected and a disconnect or unbind; isServiceConnected needs
     * this and a non-null proxy.
     */
    private boolean mHasBond;
    /**
     * True from a bindService request until the matching unbindService.
     */
    private boolean mBindRequested;
    /**
     * Optional listener told when the proxy becomes available; destroy() sets it back to null.
     */
    private OnBeautifyServiceConnectedCallback mOnBeautifyServiceConnectedCallback;
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The flag is set before asInterface, but isServiceConnected also needs the proxy, so
            // a failure here still leaves the manager reported as not connected.
            mHasBond = true;
            try {
                mBeautifyStrokeService = AnimViewBean.Stub.asInterface(service);
                LogUtil.d(TAG, "onServiceConnected");
                if (mOnBeautifyServiceConnectedCallback != null) {
                    // ServiceConnection callbacks arrive on the process main thread, so the
                    // listener runs there too.
                    mOnBeautifyServiceConnectedCallback.onBeautifyServiceConnected();
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "onServiceConnected error", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // mBindRequested stays true here, so destroy() still unbinds; while the binding is
            // kept, Android calls onServiceConnected again if the service restarts.
            mHasBond = false;
            mBeautifyStrokeService = null;
            LogUtil.d(TAG, "onServiceDisconnected");
        }
    };

    //私有构造函数
    @SuppressLint("SecDev_Quality_DR_25")
    private BeautifyStrokeManager(Context context) {
        // The application context outlives any Activity, which matters because the instance is
        // held in a static field.
        mContext = context.getApplicationContext();
    }

    /**
     * 获得BeautifyStrokeManager对象
     *
     * @return BeautifyStrokeManager
     */
    public static BeautifyStrokeManager getInstance(Context context) {
        // Only the first call uses its context to build the instance; later calls ignore the
        // argument and return the same object.
        if (sBeautifyStrokeManager == null) {
            synchronized (BeautifyStrokeManager.class) {
                if (sBeautifyStrokeManager == null) {
                    sBeautifyStrokeManager = new BeautifyStrokeManager(context);
                }
            }
        }
        return sBeautifyStrokeManager;
    }

    /**
     * 通过平均值获取tilt和及平均速度
     *
     * @param strokeList 初始笔迹集合
     * @return 默认值（tiLt，速度） -> (0,2000)
     */
    private Pair<Float, Float> averagePointTiltAndVelocity(List<Stroke> strokeList) {
        // Counts every point of every stroke. Example: two points with tilt 10 and 20 and velocity
        // 100 and 300 give (15, 200).
        float count = 0;
        float tilt = 0;
        float velocity = 0;
        for (Stroke stroke : strokeList) {
            for (Point point : stroke.getPoints(true)) {
                tilt += point.getTilt();
                velocity += point.getVelocity();
                count++;
            }
        }
        // Input with no points yields tilt 0 and velocity 2000 instead of dividing by zero.
        if (count == 0) {
            return new Pair<>(0f, 2000f);
        }
        return new Pair<>(tilt / count, velocity / count);
    }

    private void bindServiceIfNeed() {
        LogUtil.d(TAG, "bindServiceIfNeed: has bond=" + mHasBond);
        // Skips only once the connection has actually arrived.
        if (mHasBond) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setAction(ACTION_BEAUTIFY_STROKE_SERVICE);
            // Setting the package makes the intent explicit, which bindService requires on Android
            // 5.0 and later.
            intent.setPackage("com.vivo.penalgoengine");
            // Marked before the call so unbindServiceIfNeed releases the request even if the
            // connection never arrives.
            mBindRequested = true;
            mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            LogUtil.e(TAG, "bindServiceIfNeed error", e);
        }
    }

    private void unbindServiceIfNeed() {
        LogUtil.d(TAG, "unbindServiceIfNeed: has bond=" + mHasBond);
        // Calling unbindService for a connection that was never bound throws
        // IllegalArgumentException, so the call is made only after a bind request.
        if (!mBindRequested) {
            return;
        }
        mBindRequested = false;
        try {
            mContext.unbindService(mServiceConnection);
        } catch (Exception e) {
            LogUtil.e(TAG, "unbindServiceIfNeed error", e);
        }
        // State is cleared by hand because onServiceDisconnected is not called for a deliberate
        // unbind.
        mHasBond = false;
        mBeautifyStrokeService = null;
    }

    /**
     * Returns the service's value, or null when not connected or when the remote call throws.
     */
    public String getLocalBeautifyAssetsMd5() {
        if (!isServiceConnected()) {
            LogUtil.d(TAG, "getLocalBeautifyAssetsMd5: beautify service is null");
            return null;
        }
        try {
            return mBeautifyStrokeService.getLocalBeautifyAssetsMd5();
        } catch (Exception e) {
            LogUtil.e(TAG, "getLocalBeautifyAssetsMd5: exception, msg=" + e.getMessage());
            return null;
        }
    }

    /**
     * 批量美化笔迹
     * @param originStrokeList  笔迹集合
     * @param builder           笔迹ID规则生成器
     * @param fontName          字体名称
     * @param fontSize          美化字体的大小
     * @param scale             调整美化字的大小
     */
    public BeautifyStrokeResult beautifyStrokeList(final List<Stroke> originStrokeList,
            final StrokeIdBuilder builder, final String fontName, final int fontSize,
            final float scale) {
        // Checks run in order and each failure returns only an error code: -105 for a null or
        // empty list, -106 for an empty font name, -107 for no connection.
        if (originStrokeList == null || originStrokeList.isEmpty()) {
            LogUtil.d(TAG, "beautifyHandWriting: input list is 0");
            BeautifyStrokeResult ret = new BeautifyStrokeResult();
            ret.setErrorCode(-105);
            return ret;
        }

        if (TextUtils.isEmpty(fontName)) {
            LogUtil.d(TAG, "beautifyHandWriting: font name is null");
            BeautifyStrokeResult ret = new BeautifyStrokeResult();
            ret.setErrorCode(-106);
            return ret;
        }

        if (!isServiceConnected()) {
            LogUtil.d(TAG, "beautifyHandWriting: beautify service is null");
            BeautifyStrokeResult ret = new BeautifyStrokeResult();
            ret.setErrorCode(-107);
            return ret;
        }

        // Strokes are converted with the scale and then simplified in place before being sent to
        // the service.
        List<HandWritingStroke> handWritingStrokeList = ConvertUtil.convertToHandWritingStrokeList(
                originStrokeList, scale);
        DoodleUtil.simplifyHandWritingStrokeList(handWritingStrokeList);

        BeautifyResult result = null;
        try {
            // A remote exception is logged and leaves result null.
            result = mBeautifyStrokeService.beautifyHandWriting(handWritingStrokeList, fontName,
                    fontSize);
        } catch (Exception e) {
            LogUtil.e(TAG, "beautifyHandWriting error: " + e.getMessage());
        }

        // A null result returns null rather than a result object, so callers must handle both
        // forms of failure.
        if (result == null) {
            LogUtil.d(TAG, "beautifyHandWriting: beautify result is null");
            return null;
        }
        BeautifyStrokeResult ret = new BeautifyStrokeResult();
        // The service's type becomes the error code; any non-zero value returns with no stroke
        // list set.
        ret.setErrorCode(result.getType());
        if (result.getType() != 0) {
            LogUtil.d(TAG, "beautifyHandWriting: error code=" + result.getType());
            return ret;
        }
        List<BeautifyWord> wordList = result.getWords();
        // A successful call with no words is reported as -108.
        if (wordList == null || wordList.isEmpty()) {
            LogUtil.d(TAG, "beautifyHandWriting: result is null");
            ret.setErrorCode(-108);
            return ret;
        }

        // 初始化美化参数
        List<Stroke> beautifyStrokeList = new ArrayList<>();
        Set<Long> beautifyStrokeIdSet = new HashSet<>();
        // One clock shared by all output points and raised by one per point, so timestamps keep
        // rising across strokes and words: a 3-point stroke then a 2-point stroke get t..t+2 and
        // t+3..t+4.
        long time = System.currentTimeMillis();

        // 遍历美化后的笔迹
        for (BeautifyWord beautifyWord : wordList) {
            // Words without origin ids are skipped; their strokes never enter the id set and are
            // reported as unsupported.
            List<Long> originStrokeIdList = beautifyWord.getOriginStrokeIdList();
            if (originStrokeIdList == null || originStrokeIdList.isEmpty()) {
                continue;
            }

            List<BeautifyStroke> beautifyStrokeResultList = beautifyWord.getBeautifyStrokeList();
            if (beautifyStrokeResultList == null || beautifyStrokeResultList.isEmpty()) {
                continue;
            }

            // 计算平均值
            Pair<Float, Float> averageValue = averagePointTiltAndVelocity(originStrokeList);
            // 平均速度
            float average = averageValue.second;
            // 平均tilt值
            float tilt = averageValue.first;

            // 构造美化后的笔迹，沿用原笔迹的笔刷
            Stroke stroke = DoodleUtil
                    .findStrokeById(originStrokeList, originStrokeIdList.get(0));
            // The first origin id selects the stroke whose pen and geometry are copied; if no
            // input stroke has that id, the word is skipped before its ids are recorded, so they
            // end up in the unsupported list.
            if (stroke == null) {
                continue;
            }

            // Each beautified stroke of the word becomes its own Stroke; strokes without points
            // are dropped.
            for (BeautifyStroke beautifyStroke : beautifyStrokeResultList) {

                List<BeautifyPoint> pointList = beautifyStroke.getPoints();
                if (pointList == null || pointList.isEmpty()) {
                    continue;
                }

                // 处理美化笔迹
                Stroke beautifyStroke1 = new Stroke();
                // Every output stroke gets a new id from the builder instead of reusing an
                // original id.
                beautifyStroke1.setId(builder.generateStrokeId());
                // A new Pen is built from the source stroke's pen for each output stroke.
                Pen pen = new Pen(stroke.getPen());
                beautifyStroke1.setPen(pen);
                beautifyStroke1.setScaleFactor(stroke.getScaleFactor());
                beautifyStroke1.setPenSizeRatio(stroke.getPenSizeRatio());
                beautifyStroke1.setRotation(stroke.getRotation());

                // 以原笔迹第一个点的点类型来作为美化后的笔迹的点类型
                int originStrokePointType = stroke.getPoints(true).get(0).getType();
                // 获取点
                List<Point> outPutPoints = new ArrayList<>();
                // Positions and pressure come from the service; type, tilt and velocity are shared
                // by every point of the word and the degree is random per point.
                int pointSize = pointList.size();
                for (int i = 0; i < pointSize; i++) {
                    Point point = new Point();
                    BeautifyPoint p = pointList.get(i);
                    point.setType(originStrokePointType);
                    point.setX(p.getX());
                    point.setY(p.getY());
                    point.setPressure(p.getPressure());
                    point.setDegree(MathUtil.getRandomDegree());
                    point.setTilt(tilt);
                    point.setTime(time);
                    point.setVelocity(average);
                    // The first index is tested first, so a single-point stroke gets only
                    // ACTION_DOWN and no ACTION_UP; two points give DOWN then UP.
                    if (i == 0) {
                        point.setAction(MotionEvent.ACTION_DOWN);
                    } else if (i == pointSize - 1) {
                        point.setAction(MotionEvent.ACTION_UP);
                    } else {
                        point.setAction(MotionEvent.ACTION_MOVE);
                    }
                    outPutPoints.add(point);
                    time++;
                }
                beautifyStroke1.setPoints(outPutPoints);
                beautifyStrokeList.add(beautifyStroke1);
            }
            //记录已处理的stroke的id
            beautifyStrokeIdSet.addAll(originStrokeIdList);
        }

        // Any input stroke whose id was not recorded by a processed word is returned as
        // unsupported, including strokes the service left out.
        List<Long> unsupportedStrokeIdList = new ArrayList<>();
        for (final Stroke stroke : originStrokeList) {
            if (!beautifyStrokeIdSet.contains(stroke.getId())) {
                // 记录未能美化的笔迹ID
                unsupportedStrokeIdList.add(stroke.getId());
            }
        }

        // On success the error code stays 0, copied from the service's type.
        ret.setStrokeList(beautifyStrokeList);
        ret.setUnSupportedStrokeIdList(unsupportedStrokeIdList);

        return ret;
    }

    /**
     * Asks for the characters supported by one fixed font name; returns an empty string when not
     * connected or when the call throws.
     */
    public String getSupportCharList() {
        if (!isServiceConnected()) {
            LogUtil.d(TAG, "getSupportCharList: beautify service is null");
            return "";
        }
        try {
            return mBeautifyStrokeService.getSupportCharList("FZSJ-ZKYKS");
        } catch (Exception e) {
            LogUtil.e(TAG, "getSupportCharList: exception, msg=" + e.getMessage());
            return "";
        }
    }

    /**
     * 美化单个字
     *
     * @param originStrokeList 美化字的笔迹集合
     * @param word             美化的字
     * @param builder          笔迹ID规则生成器
     */
    public BeautifyStrokeResult beautifyWord(List<Stroke> originStrokeList, String word,
            StrokeIdBuilder builder) {
        // Unlike the batch path, the service is called before originStrokeList is checked, so -109
        // and -110 appear only after a successful service result.
        LogUtil.d(TAG, "beautifyWord: " + word);
        BeautifyStrokeResult ret = new BeautifyStrokeResult();

        if (!isServiceConnected()) {
            LogUtil.d(TAG, "beautifyWord: service not connected");
            ret.setErrorCode(-107);
            return ret;
        }

        BeautifyResult result = null;
        try {
            // An empty word is sent with an empty font name; any other word uses the fixed font
            // name also used by getSupportCharList.
            if (word.isEmpty()) {
                result = mBeautifyStrokeService.beautifyWord(word, "");
            } else {
                result = mBeautifyStrokeService.beautifyWord(word, "FZSJ-ZKYKS");
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "beautifyWord: error -> " + e.getMessage());
        }

        if (result == null) {
            LogUtil.d(TAG, "beautifyWord: beautify result is null");
            // A null result, from a thrown exception or from the service, becomes error code -1.
            ret.setErrorCode(-1);
            return ret;
        }

        if (result.getType() != 0) {
            LogUtil.d(TAG, "beautifyWord: beautify failed -> " + result.getType());
            ret.setErrorCode(result.getType());
            return ret;
        }

        List<BeautifyWord> beautifyWordList = result.getWords();
        if (beautifyWordList == null || beautifyWordList.isEmpty()) {
            ret.setErrorCode(-108);
            return ret;
        }

        if (originStrokeList == null || originStrokeList.isEmpty()) {
            LogUtil.d(TAG, "beautifyWord: originStrokeList is null or empty");
            ret.setErrorCode(-109);
            return ret;
        }

        // Pen, rotation, scale and size ratio all come from the last stroke of the list, not from
        // a stroke matched by id as in the batch path.
        Stroke originStroke = originStrokeList.get(originStrokeList.size() - 1);
        List<Point> points = originStroke.getPoints(true);
        if (points == null || points.isEmpty()) {
            LogUtil.d(TAG, "beautifyWord: originStroke has no points");
            ret.setErrorCode(-110);
            return ret;
        }

        // 以第一个点的点类型来作为美化后的笔迹的点类型
        int originStrokePointType = points.get(0).getType();

        List<Stroke> beautifyStrokeList = new ArrayList<>();
        long time = System.currentTimeMillis();
        // Null words and words without strokes are skipped without changing the result code.
        for (BeautifyWord beautifyWord : beautifyWordList) {

            if (beautifyWord == null) {
                LogUtil.d(TAG, "beautifyWord: beautify word is null");
                continue;
            }

            List<BeautifyStroke> beautifyStrokeList1 = beautifyWord.getBeautifyStrokeList();
            if (beautifyStrokeList1 == null || beautifyStrokeList1.isEmpty()) {
                LogUtil.d(TAG, "beautifyWord: beautify word no stroke");
                continue;
            }

            // 计算平均值
            Pair<Float, Float> averageValue = averagePointTiltAndVelocity(originStrokeList);
            // 平均速度
            float average = averageValue.second;
            // 平均tilt值
            float tilt = averageValue.first;

            // Strokes of one word are collected first and appended together once the word is done.
            List<Stroke> outPutStrokes = new ArrayList<>();
            for (BeautifyStroke beautifyStroke : beautifyStrokeList1) {
                List<BeautifyPoint> pointList = beautifyStroke.getPoints();
                if (pointList == null || pointList.isEmpty()) {
                    LogUtil.d(TAG, "beautifyWord: beautify stroke no points");
                    continue;
                }

                // 创建新的笔迹
                Stroke outPutStroke = new Stroke();
                outPutStroke.setId(builder.generateStrokeId());
                Pen pen = new Pen(originStroke.getPen());
                outPutStroke.setPen(pen);
                outPutStroke.setRotation(originStroke.getRotation());
                outPutStroke.setScaleFactor(originStroke.getScaleFactor());
                outPutStroke.setPenSizeRatio(originStroke.getPenSizeRatio());

                List<Point> outPutPoints = new ArrayList<>();
                int pointSize = pointList.size();
                // 获取点
                for (int i = 0; i < pointSize; i++) {
                    Point point = new Point();
                    BeautifyPoint p = pointList.get(i);
                    point.setType(originStrokePointType);
                    point.setX(p.getX());
                    point.setY(p.getY());
                    point.setPressure(p.getPressure());
                    point.setDegree(MathUtil.getRandomDegree());
                    point.setTilt(tilt);
                    // Timestamps rise by one per point, and the next word starts ten later: a word
                    // ending at t+2 leaves time at t+3, so the next word starts at t+13.
                    point.setTime(time++);
                    point.setVelocity(average);
                    if (i == 0) {
                        point.setAction(MotionEvent.ACTION_DOWN);
                    } else if (i == pointSize - 1) {
                        point.setAction(MotionEvent.ACTION_UP);
                    } else {
                        point.setAction(MotionEvent.ACTION_MOVE);
                    }
                    outPutPoints.add(point);
                }
                outPutStroke.setPoints(outPutPoints);
                outPutStrokes.add(outPutStroke);
            }
            beautifyStrokeList.addAll(outPutStrokes);
            time += 10;
        }
        // Success is reported even if every word or stroke was skipped and the list is empty; this
        // path never reports unsupported ids.
        ret.setErrorCode(0);
        ret.setStrokeList(beautifyStrokeList);
        ret.setUnSupportedStrokeIdList(new ArrayList<>());
        return ret;
    }

    /**
     * Both a stored proxy and the bound flag are needed; either alone reads as disconnected.
     */
    public boolean isServiceConnected() {
        return mBeautifyStrokeService != null && mHasBond;
    }

    /**
     * The listener is not called at once if the service is already connected; it fires on the next
     * onServiceConnected.
     */
    public void setOnBeautifyServiceConnectedCallback(
            OnBeautifyServiceConnectedCallback onBeautifyServiceConnectedCallback) {
        this.mOnBeautifyServiceConnectedCallback = onBeautifyServiceConnectedCallback;
    }

    /**
     * Only requests the bind; the service is usable after onServiceConnected, not when this
     * returns.
     */
    public void create() {
        LogUtil.d(TAG, "create");
        bindServiceIfNeed();
    }

    /**
     * Unbinds first, then drops the listener so it is not called after destroy.
     */
    public void destroy() {
        LogUtil.d(TAG, "destroy");
        unbindServiceIfNeed();
        mOnBeautifyServiceConnectedCallback = null;
    }

    /**
     * Implemented by callers who need to know when beautify calls can start succeeding.
     */
    public interface OnBeautifyServiceConnectedCallback {

        void onBeautifyServiceConnected();
    }
}
