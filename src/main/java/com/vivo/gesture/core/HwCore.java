package com.vivo.gesture.core;

import com.vivo.gesture.bean.HwCandidate;
import com.vivo.gesture.bean.HwResult;

/**
 * Stand-in for the bridge to the handwriting_gesture native library (the library and its model do
 * not come with the app, and no native code runs on this host). Callers treat an int return of 0
 * as success: here no model loads and nothing is recognised or fitted, so every call reports
 * failure (-1) and the callers go on without shape recognition.
 */
public class HwCore {
    private static final String TAG = "HwCore";

    /**
     * Holder-class singleton: the instance is created on the first call, under the JVM's
     * class-initialisation locking.
     */
    public static HwCore getInstance(){
        return HwCore.SingleTonHoler.Instance;
    }
    private static class SingleTonHoler{
        private static final HwCore Instance = new HwCore();
    }
    //获取当前模型所有类型的数量
    public int engineHandwriteGetCount() {
        return 0;
    }


    //获取引擎版本号
    public String engineHandwriteGetVersion() {
        return "";
    }

    //模型初始化
    public int engineHandwriteInit(String model) {
        return -1;
    }
    //识别
    public int engineHandwriteFind(float[] points, int mode) {
        return -1;
    }
    //返回识别候选结果
    public HwResult<HwCandidate> engineHandwriteGetCandidate() {
        HwResult<HwCandidate> result = new HwResult<>();
        result.data = new HwCandidate();
        result.dataList = new HwCandidate[]{result.data};
        return result;
    }
    //拟合
    public int engineHandwriteFit(float[] points, int type_Num, int mode) {
        return -1;
    }
    //返回拟合结果
    public float[] engineHandwriteGetFitResult() {
        return new float[0];
    }
    //主动释放内存
    public int engineHandwriteRelease() {
        return 0;
    }
}
