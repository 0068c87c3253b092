/*
 * Wraps an offline speech recognizer as a process-wide singleton. The first getInstance call
 * builds the proxy, which hands an InitTask to a shared thread pool; that task resolves the
 * resource path, initializes the wrapped recognizer and tells the init listener whether it
 * succeeded. Public calls are forwarded to the wrapped recognizer, and the checked SDK exceptions
 * they throw are logged and turned into their error codes. Recognition start, init duration, init
 * errors and the end of each session are sent to DataTracker as event maps. destroy clears the
 * singleton under the same class lock, so the next getInstance starts a fresh init.
 */
package com.vivo.speechsdk.core.vivospeech.asroffline;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.speechsdk.base.thread.DefaultThreadCachePool;
import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.datatrack.DataTracker;
import com.vivo.speechsdk.core.internal.exception.IllegalMethodCallException;
import com.vivo.speechsdk.core.internal.exception.IllegalParamException;
import com.vivo.speechsdk.core.internal.exception.InitException;
import com.vivo.speechsdk.core.portinglayer.service.IInitializeListener;
import com.vivo.speechsdk.core.portinglayer.service.IRecognizeListener;
import com.vivo.speechsdk.core.portinglayer.service.IUpdateHotWordListener;
import com.vivo.speechsdk.core.vivospeech.asr.VivoAsrSpeechCore;
import com.vivo.speechsdk.core.vivospeech.asroffline.engine.PerformanceTimer;
import com.vivo.speechsdk.core.vivospeech.asroffline.impl.BundleVerifier;
import com.vivo.speechsdk.core.vivospeech.asroffline.impl.RecognizeListenerHandler;
import com.vivo.speechsdk.core.vivospeech.asroffline.impl.SpeechRecognizerImpl;

import dalvik.system.PathClassLoader;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizerProxy implements ISpeechRecognizer {
    private static final String TAG = "SpeechRecognizer";
    private ISpeechRecognizer recognizer;
    private BundleVerifier bundleHelper = new BundleVerifier();
    /**
     * Added to PerformanceTimer event ids so the proxy's init timing gets its own key:
     * EVENT_INIT_ENGINE 1000001 becomes key 1001001 and does not collide with the engine-level
     * timing stored under key 1000001.
     */
    private static final int TIMING_OFFSET = 1000;

    /**
     * Runs only from getInstance while the class lock is held; init proceeds on another thread, so
     * the proxy is returned before the engine is ready and the outcome arrives through the
     * listener.
     */
    private SpeechRecognizerProxy(Bundle bundle, IInitializeListener initializeListener) {
        recognizer = new SpeechRecognizerImpl();
        InitTask task = new InitTask(bundle, initializeListener);
        DefaultThreadCachePool.getInstance().execute(task);
    }

    /**
     * Set by getInstance and cleared by destroy, both under the SpeechRecognizerProxy class lock.
     */
    private static volatile ISpeechRecognizer instance;

    /**
     * Only the call that creates the instance has its bundle and listener used; later calls get
     * the existing proxy and their arguments are ignored until destroy clears it.
     */
    public static ISpeechRecognizer getInstance(Bundle bundle, IInitializeListener initializeListener) {
        synchronized (SpeechRecognizerProxy.class) {
            if (instance == null) {
                instance = new SpeechRecognizerProxy(bundle, initializeListener);
            }
            return instance;
        }
    }

    @Override
    public int initEngine(Context context, Bundle params) {
        // 引擎已在构造函数中通过初始化任务进行初始化，此处不做处理
        return -1;
    }

    @Override
    public boolean isListening() {
        // Returns false both when no recognizer is held and when the call throws
        // IllegalMethodCallException.
        try {
            return null != recognizer ? recognizer.isListening() : false;
        } catch (IllegalMethodCallException e) {
            LogUtil.d(TAG, e.toString());
        }
        return false;
    }

    @Override
    public int start(Bundle bundle, IRecognizeListener listener) {
        // The bundle passes through BundleVerifier.verify first, and an IllegalParamException from
        // it is returned as its code. The caller's listener is wrapped so that the session-end
        // event also triggers reportStop.
        try {
            if (null != recognizer) {
                bundle = BundleVerifier.verify(bundle);
                int code = recognizer.start(bundle, new RecognizerListenerWrapper(listener));
                //上报 开始事件
                reportStart();
                return code;
            }
            // 30001 is returned when no recognizer is held; stop and cancel use the same code for
            // that case.
            return 30001;
        } catch (IllegalMethodCallException | IllegalParamException e) {
            LogUtil.d(TAG, e.toString());
            return e.getCode();
        }
    }

    @Override
    public int stop() {
        try {
            int code = 30001;
            if (null != recognizer) {
                code = recognizer.stop();
            }
            return code;
        } catch (IllegalMethodCallException | IllegalParamException e) {
            LogUtil.d(TAG, e.toString());
            return e.getCode();
        }
    }

    @Override
    public int cancel() {
        try {
            int code = 30001;
            if (null != recognizer) {
                code = recognizer.cancel();
            }
            return code;
        } catch (IllegalMethodCallException | IllegalParamException e) {
            LogUtil.d(TAG, e.toString());
            return e.getCode();
        }
    }

    @Override
    public void feedAudioData(byte[] audio, int length) {
        try {
            // Null buffers and non-positive lengths are dropped without error, so the recognizer
            // only receives calls that carry data.
            if (null != recognizer && null != audio && length > 0) {
                recognizer.feedAudioData(audio, length);
            }
        } catch (IllegalMethodCallException | IllegalParamException e) {
            LogUtil.d(TAG, e.toString());
        }
    }

    @Override
    public final void updateHotWords(String[] strings, IUpdateHotWordListener listener) {
        try {
            // No status is returned to the caller; exceptions are only logged.
            if (null != recognizer) {
                recognizer.updateHotWords(strings, listener);
            }
        } catch (IllegalMethodCallException | IllegalParamException e) {
            LogUtil.d(TAG, e.toString());
        }
    }

    @Override
    public void destroy() {
        try {
            // Holding the class lock keeps getInstance from handing out this proxy while it is
            // being torn down.
            synchronized (SpeechRecognizerProxy.class) {
                if (null != recognizer) {
                    recognizer.destroy();
                }
                // Cleared only after recognizer.destroy returns; if that call throws, the
                // exception is caught outside this block and this proxy stays the singleton.
                instance = null;

            }
        } catch (IllegalMethodCallException | IllegalParamException e) {
            LogUtil.d(TAG, e.toString());
        }
    }


    /***************************************** 数据上报 **********************************************************/
    /**
     * 上报 初始化业务 完成
     **/
    private static void reportDuration(long duration) {
        // Sent only after a successful init, carrying the milliseconds measured under the proxy's
        // offset timing key.
        Map<String, String> map = buildBaseParams();
        map.put("duration", String.valueOf(duration));
        DataTracker.getInstance().upload("S33|10003", map);
    }

    /**
     * 上报初始化过程中的错误码
     **/
    private static void reportError(int code) {
        // Carries the nonzero code from initEngine; resource lookup failures go to the listener
        // but are not reported here.
        Map<String, String> map = buildBaseParams();
        map.put("error_code", String.valueOf(code));
        DataTracker.getInstance().upload("S33|10004", map);
    }

    /**
     * 离线ASR 参数上报
     **/
    private static void reportStart() {
        Map<String, String> map = buildBaseParams();
        map.put("asrStyle", "1");
        map.put("businessName", VivoAsrSpeechCore.getBusinessName());
        DataTracker.getInstance().upload("S33|10022", map);
    }

    /**
     * 离线ASR 数据上传
     **/
    private static void reportStop(Bundle bundle) {
        // Missing timing values default to 0, and a missing stop reason is stored as null, which
        // HashMap accepts.
        String stopReason = bundle.getString("key_stop_reason");
        long vadDuration = bundle.getLong("key_vad_duration", 0L);
        long firstTextDuration = bundle.getLong("key_first_text_duration", 0L);
        long lastTextDuration = bundle.getLong("key_end_text_duration", 0L);
        int errorCode = bundle.getInt("key_error_code", 0);
        Map<String, String> map = buildBaseParams();
        map.put("asrStyle", "1");
        map.put("businessName", VivoAsrSpeechCore.getBusinessName());
        map.put("vadCheckSpeakStartDuration", String.valueOf(vadDuration));
        map.put("asrFirstTextDuration", String.valueOf(firstTextDuration));
        map.put("asrLastTextDuration", String.valueOf(lastTextDuration));
        map.put("stopReason", stopReason);
        // errorCode is added only when it is nonzero, so a session that ends without error carries
        // no such field.
        if (errorCode != 0) {
            map.put("errorCode", String.valueOf(errorCode));
        }
        DataTracker.getInstance().upload("S33|10024", map);
    }

    private static Map<String, String> buildBaseParams() {
        // Each report gets a fresh map, so fields added by one report never leak into another.
        Map<String, String> map = new HashMap<>();
        map.put("engineType", "1");
        map.put("requestId", "0");
        map.put("local", "0");
        return map;
    }


    /************************************* 初始化任务类 ****************************************************************************/

    final class InitTask implements Runnable {

        /**
         * Replaced by the verified copy once the resource path is resolved, so initEngine receives
         * the completed bundle.
         */
        private Bundle bundle;
        private IInitializeListener listener;

        public InitTask(Bundle bundle, IInitializeListener listener) {
            this.bundle = bundle;
            this.listener = listener;
        }

        @Override
        public final void run() {
            Context context = VivoAsrSpeechCore.getContext();
            try {
                // Copying into a new Bundle leaves the caller's bundle unchanged when the path is
                // filled in; a null bundle becomes an empty one.
                Bundle verified = new Bundle();
                if (bundle != null) {
                    verified.putAll(bundle);
                }
                String resPath = verified.getString("key_asr_res_path");
                // When key_asr_res_path is absent or empty, the path is taken from the app's class
                // loader, and a nonzero check result counts as a missing resource.
                if (TextUtils.isEmpty(resPath)) {
                    // 未指定资源路径时，借助类加载器获取
                    PathClassLoader classLoader = (PathClassLoader) context.getClassLoader();
                    if (BundleVerifier.checkResource(classLoader) != 0) {
                        throw new InitException(30118, "resource not found");
                    }
                    resPath = BundleVerifier.getResourcePath(classLoader);
                }
                // An explicit path and a derived one must both pass checkResourcePath; either
                // failure ends the task through onInitFailed with 30118 before any engine call.
                if (BundleVerifier.checkResourcePath(resPath) != 0) {
                    throw new InitException(30118, "resource not found");
                }
                verified.putString("key_asr_res_path", resPath);
                LogUtil.d("BundleVerify", "init bundle | " + verified.toString());
                bundle = verified;
            } catch (InitException e) {
                listener.onInitFailed(e.getCode(), e.getMsg());
                return;
            }

            // The returned duration feeds reportDuration, and TIMING_OFFSET keeps this key apart
            // from the engine's own EVENT_INIT_ENGINE timing.
            PerformanceTimer.recordStart(PerformanceTimer.EVENT_INIT_ENGINE, false, TIMING_OFFSET);
            // This calls the wrapped SpeechRecognizerImpl, not this class's initEngine, which
            // returns -1 and does nothing.
            int code = recognizer.initEngine(context, bundle);
            long duration = PerformanceTimer.stopTiming(PerformanceTimer.EVENT_INIT_ENGINE, TIMING_OFFSET);

            // A result of 999 ends the task with neither a listener callback nor a report; any
            // other nonzero code is a failure and 0 is success.
            if (code == 999) {
                return;
            } else if (code != 0) {
                listener.onInitFailed(code, "interel error");
                reportError(code);
                return;
            }
            listener.onInitSuccess();
            reportDuration(duration);
        }
    }


    /************************************* 识别结果给用户回调 ************************************************************************/

    final class RecognizerListenerWrapper extends RecognizeListenerHandler {

        public RecognizerListenerWrapper(IRecognizeListener recognizeListener) {
            super(recognizeListener);
        }

        @Override
        public final void onEvent(int eventType, Bundle bundle) {
            super.onEvent(eventType, bundle);
            // Event 60000 with a non-null bundle marks the end of a session and triggers
            // reportStop after super.onEvent returns.
            if (eventType == 60000 && null != bundle) {
                //上报识别请求结束信息
                reportStop(bundle);
            }
        }
    }

}
