package com.vivo.gesture.core;

import com.vivo.gesture.bean.HwCandidate;
import com.vivo.gesture.bean.HwResult;

/**
 * Bridge to the handwriting_gesture native library. Callers treat an int return of 0 as success.
 */
public class HwCore {
    private static final String TAG = "HwCore";

    static {
        // The link error is caught so the class still loads. The native methods then throw
        // UnsatisfiedLinkError when first called.
        try {
            System.loadLibrary("handwriting_gesture"); // 加载名为"handwriting_gesture"的动态链接库
            System.out.println("load native library successfully!");
        } catch (UnsatisfiedLinkError e) {
            System.err.println("failed to load native library: " + e.getMessage());
        }
    }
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
    public native  int engineHandwriteGetCount();


    //获取引擎版本号
    public native  String engineHandwriteGetVersion();

    //模型初始化
    public native  int     engineHandwriteInit(String model);
    //识别
    public native  int     engineHandwriteFind(float[]points, int mode);
    //返回识别候选结果
    public native  HwResult<HwCandidate> engineHandwriteGetCandidate();
    //拟合
    public native  int engineHandwriteFit(float[] points,int type_Num, int mode);
    //返回拟合结果
    public native  float[] engineHandwriteGetFitResult();
    //主动释放内存
    public native  int    engineHandwriteRelease();
}
