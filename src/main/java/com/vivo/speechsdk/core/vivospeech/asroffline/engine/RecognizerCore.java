/*
 * Drives the native offline recognizer through a state machine. init moves IDLE to READY, start
 * moves any active state to RECORDING, stop or cancel moves RECORDING to STOPPED, and destroy
 * moves an active engine to DESTROYED. Every method is synchronized on the instance, so each state
 * check and the native call it guards happen together. Native failures and thrown exceptions
 * become fixed SDK error codes, and the state advances only when the native call returns 0.
 */
package com.vivo.speechsdk.core.vivospeech.asroffline.engine;

import android.os.Bundle;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.vivospeech.asroffline.VivoAsrOfflineNative;

public final class RecognizerCore implements RecognizerEngine {
    private static final String TAG = "RecognizerCore";

    private static final int STATE_READY = 0;
    private static final int STATE_IDLE = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_STOPPED = 3;
    private static final int STATE_DESTROYED = 4;
    /**
     * Starts IDLE; DESTROYED also counts as inactive, so init can run again after destroy.
     */
    private int state = STATE_IDLE;
    private VivoAsrOfflineNative nativeEngine = new VivoAsrOfflineNative();

    /**
     * True for READY, RECORDING and STOPPED, the states reached after a successful native init.
     */
    private boolean isEngineActive() {
        return state != STATE_IDLE && state != STATE_DESTROYED;
    }

    /**
     * 初始化引擎
     */
    @Override
    public synchronized int init(String resPath) {
        // An engine that is already active is not re-initialized and reports success.
        if (isEngineActive()) {
            return 0;
        }

        // Returns 30119 without touching the native engine when its library is not loaded.
        if (!VivoAsrOfflineNative.isLoaded()) {
            return 30119;
        }

        try {
            LogUtil.w(TAG, "native engine init " + " | begin ");
            PerformanceTimer.startTiming(PerformanceTimer.EVENT_INIT_ENGINE);
            int ret = nativeEngine.init(resPath);
            PerformanceTimer.stopTimingQuietly(PerformanceTimer.EVENT_INIT_ENGINE);
            // Any nonzero native result or thrown exception leaves the state unchanged and yields
            // 30002.
            if (ret == 0) {
                state = STATE_READY;
                return 0;
            } else {
                LogUtil.w(TAG, "native engine init error | " + ret);
                return 30002;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "call init failed " + e.getMessage());
        }

        return 30002;
    }

    /**
     * 写入音频数据
     */
    @Override
    public synchronized int writeAudio(byte[] aduio, int length) {
        // Audio is accepted only while RECORDING; every other state returns 30124 without a native
        // call.
        switch (state) {
            case STATE_RECORDING:
                break;
            default:
                return 30124;
        }

        try {
            int ret = nativeEngine.writeData(aduio, length);
            if (ret != 0) {
                LogUtil.w(TAG, "native writeData error | " + ret);
                return 30120;
            }
            return 0;
        } catch (Exception e) {
            LogUtil.e(TAG, "call writeData failed " + e.getMessage());
        }

        return 30120;
    }

    /**
     * 开始
     */
    @Override
    public synchronized int start(Bundle params, RecognizerListener listener) {
        // Needs a prior successful init; start may be called from READY, STOPPED or RECORDING.
        if (!isEngineActive()) {
            return 30001;
        }

        try {
            // The listener is set before the parameters and the native start, so results from this
            // session reach it.
            nativeEngine.setVivoRecognizerListener(listener);
            if (params != null) {
                // Absent keys read as 0 and false, so a bundle without them sends 0 for both
                // native parameters.
                final int punctuation = params.getInt("key_punctuation");
                final boolean chineseToDigital = params.getBoolean("key_chinese_to_digital");
                nativeEngine.setParam(1, punctuation);
                nativeEngine.setParam(2, chineseToDigital ? 1 : 0);
            } else {
                LogUtil.e(TAG, "start bundle is null !!!");
            }
            LogUtil.w(TAG, "native start | begin ");
            int ret = nativeEngine.start();
            if (ret == 0) {
                state = STATE_RECORDING;
                return 0;
            } else {
                LogUtil.w(TAG, "native start error | " + ret);
                return 30121;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "call start failed " + e.getMessage());
        }

        return 30121;
    }

    /**
     * 停止识别
     */
    @Override
    public synchronized int stop() {
        // Stopping outside RECORDING does nothing and returns 0; a native failure returns 30122
        // and leaves the state at RECORDING.
        switch (state) {
            case STATE_RECORDING:
                break;
            case STATE_READY:
            case STATE_STOPPED:
            case STATE_IDLE:
            case STATE_DESTROYED:
            default:
                return 0;
        }

        try {
            LogUtil.w(TAG, "native stop | begin ");
            int ret = nativeEngine.stop();
            if (ret != 0) {
                LogUtil.w(TAG, "native stop error | " + ret);
                return 30122;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "call stop failed " + e.getMessage());
            return 30122;
        }
        state = STATE_STOPPED;

        return 0;
    }

    /**
     * 取消识别
     */
    @Override
    public synchronized int cancel() {
        // Follows the same rules as stop and shares its 30122 error code, but calls native cancel.
        switch (state) {
            case STATE_RECORDING:
                break;
            case STATE_READY:
            case STATE_STOPPED:
            case STATE_IDLE:
            case STATE_DESTROYED:
            default:
                return 0;
        }
        try {
            LogUtil.w(TAG, "native cancel | begin ");
            int ret = nativeEngine.cancel();
            if (ret != 0) {
                LogUtil.w(TAG, "native cancel error | " + ret);
                return 30122;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "call cancel failed " + e.getMessage());
            return 30122;
        }
        state = STATE_STOPPED;

        return 0;
    }

    /**
     * 销毁引擎
     */
    @Override
    public synchronized int destroy() {
        // On an inactive engine destroy returns 0 without any native call.
        if (isEngineActive()) {
            try {
                LogUtil.w(TAG, "native destory | begin ");
                // Ends any running session first; the call re-enters this object's lock, which
                // Java allows, and its result is not checked.
                cancel();
                int ret = nativeEngine.destory();
                if (ret != 0) {
                    LogUtil.w(TAG, "native destory error | " + ret);
                    return 30123;
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "call destory failed " + e.getMessage());
                return 30123;
            }
            // Reached only when native destory returns 0; on failure the state stays active, so
            // destroy can be called again.
            state = STATE_DESTROYED;
        }


        return 0;
    }

}
