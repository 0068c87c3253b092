/*
 * Recognises and fits hand-drawn strokes through one shared HwCore engine, wrapped in a single
 * app-wide instance. init copies the model asset into the cache directory and loads it into the
 * engine. find and fit turn the points into the engine's flat float array and run recognition,
 * then map the top candidate's label to a ShapeData number; fit then asks the engine to fit the
 * stroke to that shape and keeps the fitted coordinates. getFindResult and getFitResult read
 * fields left by the last successful call, so init must come first and getFitResult needs a
 * successful fit. release frees the engine.
 */
package com.vivo.gesture;

import android.content.Context;
import android.util.Log;

import com.vivo.gesture.bean.HwCandidate;
import com.vivo.gesture.bean.HwPoint;
import com.vivo.gesture.bean.HwResult;
import com.vivo.gesture.core.HwCore;
import com.vivo.gesture.util.CommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HandWritingGestureModel {
    private String TAG = "hw_gesture_SDK";
    /**
     * Label of the top candidate; written only after recognition succeeds, so a failed call leaves
     * the previous value in place.
     */
    private String result;
    private float prob;
    /**
     * ShapeData number mapped from result by CommonUtils.getResultTypeNum, or -1 for an unknown
     * label; getFindResult returns it.
     */
    private int result_type_num;
    /**
     * Flat x,y pairs from the engine after a successful fit; null until the first one.
     */
    private float[] fit_points;

    //单例模式
    private HandWritingGestureModel(){}
    /**
     * The holder class is initialised on the first call only, so the JVM builds exactly one
     * instance, and builds it lazily.
     */
    public static HandWritingGestureModel getInstance(){
        return SingleHolder.instance;
    }

    private static class SingleHolder {
        public static final HandWritingGestureModel instance = new HandWritingGestureModel();
    }


    /**
     * Returns false on a bad mode or a nonzero engine code, and then leaves result and
     * result_type_num untouched; unlike fit, it neither stores prob nor checks stroke size.
     */
    public boolean find(List<HwPoint> point_list, int mode){
        if (mode != CommonUtils.GESTURE && mode != CommonUtils.FIGURE){
            Log.d(TAG,"fit: mode should be 0(gesture) or 1(geography)!");
            return false;
        }

        float[] points_value = CommonUtils.pointToList(point_list);
        HwCore core = HwCore.getInstance();

        if (core.engineHandwriteFind(points_value, mode) == 0){
            Log.d(TAG,"find: Find Sucessfully!");
        }else {
            Log.d(TAG,"find: Find Failed!");
            return false;
        }

        HwResult<HwCandidate> c_result = core.engineHandwriteGetCandidate();
        HwCandidate candidate = c_result.data;
        result = candidate.mStr;
        // The mode changes the number: "circle" becomes SWITCH_2 (101) in GESTURE mode but CIRCLE
        // (15) in FIGURE mode.
        result_type_num = CommonUtils.getResultTypeNum(result, mode);
        Log.d(TAG, "find: Result is " + result);
        return true;
    }

    /**
     * Runs recognition and then fitting on the same point array; the fit step needs the type
     * number that recognition produced.
     */
    public boolean fit(List<HwPoint> point_list, int mode) {
        if (mode != CommonUtils.GESTURE && mode != CommonUtils.FIGURE){
            Log.d(TAG,"fit: mode should be 0(gesture) or 1(geography)!");
            return false;
        }

        List<Float> xlist = new ArrayList<>();
        List<Float> ylist = new ArrayList<>();
        for (int i = 0; i < point_list.size(); ++i) {
            HwPoint point = point_list.get(i);
            xlist.add(point.getPointX());
            ylist.add(point.getPointY());
        }
        // An empty point_list makes Collections.max throw NoSuchElementException here, before any
        // engine call.
        float xmax = Collections.max(xlist);
        float xmin = Collections.min(xlist);
        float ymax = Collections.max(ylist);
        float ymin = Collections.min(ylist);
        if (mode == CommonUtils.FIGURE) {
            //判断笔是否几乎没有移动，若是，则不拟合
            if (xmax - xmin < 50 && ymax - ymin < 50) {
                Log.d(TAG, "fit: Pen Not Moving! Dont fit");
                return false;
            }
        }

        float [] points_value = CommonUtils.pointToList(point_list);
        HwCore core = HwCore.getInstance();
        int find_flag = core.engineHandwriteFind(points_value, mode);
        //识别
        if (find_flag == 0) {
            Log.d(TAG,"Find Sucessfully!");
        } else {
            Log.d(TAG,"Find Failed!");
            return false;
        }

        HwResult<HwCandidate> c_result = core.engineHandwriteGetCandidate();
        HwCandidate candidate = c_result.data;
        result = candidate.mStr;
        prob = candidate.mProb;
        result_type_num = CommonUtils.getResultTypeNum(result, mode);
        Log.d(TAG,"fit: Result is " + result + " prob is " + prob + " type is " + result_type_num);
        // A nonzero return keeps fit_points from the previous fit, while result, prob and
        // result_type_num already hold the new values.
        int handwrite_flag = core.engineHandwriteFit(points_value,  result_type_num, mode);
        if (handwrite_flag == 0) {
            Log.d(TAG,"fit: Fit Success!");
        }else {
            Log.d(TAG,"fit: Fit Failed!");
            return false;
        }
        fit_points = core.engineHandwriteGetFitResult();
        Log.d(TAG,"fit: Getting fit result....");
        return true;
    }
    public int getFindResult(){
        return result_type_num;
    }

    /**
     * Builds one point per x,y pair, so a 6-float result gives 3 points; only the coordinates are
     * set on each point.
     */
    public List<HwPoint> getFitResult(){
        List<HwPoint> point_list = new ArrayList<>();
        for (int i = 0; i < fit_points.length/2; i++){
            HwPoint point = new HwPoint();
            point.setPointX(fit_points[i*2]);
            point.setPointY(fit_points[i*2+1]);
            point_list.add(point);
        }
        return point_list;
    }


    /**
     * Copies hw_single.vaimlite from the assets into the cache directory and loads the engine from
     * that path. A failed copy is only printed, and the init return code alone decides the result.
     */
    public boolean init(Context context){
        String hw_so = context.getCacheDir()+ "/hw_single.vaimlite";
        try {
            CommonUtils.copyAssetResource2File(context,"hw_single.vaimlite",hw_so);
        } catch (IOException e) {
            e.printStackTrace();
        }
        boolean res = false;
        if (HwCore.getInstance().engineHandwriteInit(hw_so) == 0) {
            Log.d(TAG,"init: Initial Successfully!");
            res = true;
        }else {
            Log.d(TAG, "init: Initial Failed!");
        }
        return res;
    }

    /**
     * The result depends only on the engine's return code of 0.
     */
    public boolean release(){
        boolean res = false;
        if (HwCore.getInstance().engineHandwriteRelease() == 0){
            Log.d(TAG,"release: Release Successfully!");
            res = true;
        }else {
            Log.d(TAG,"release: Release Failed!");
        }
        return res;
    }

}
