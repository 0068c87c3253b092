/*
 * Holds the SDK-wide state: the application context, device and app strings, a cached user id and
 * the shared thread pool. init must run once and succeed before the other parts are used, since
 * engines such as VivoNluEngine check isInit and read the business name from here. init stores the
 * caller's strings, loads or derives the user id, then starts the VAD and Opus native libraries,
 * sending a failure event to DataTracker when a step fails.
 */
package com.vivo.speechsdk.core.vivospeech;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.speechsdk.base.thread.DefaultThreadCachePool;
import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.base.utils.SharedPrefsUtil;
import com.vivo.speechsdk.base.utils.security.HmacMD5;
import com.vivo.speechsdk.core.internal.datatrack.DataTracker;
import com.vivo.speechsdk.core.vivospeech.audio.opus.Opus;
import com.vivo.speechsdk.core.vivospeech.audio.vad.VadCheck;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

public final class VivoSpeechCore {

    private static final String TAG = "VivoSpeechCore";
    /**
     * Computed once at class load from external storage, so the PCM and log paths below all share
     * this root.
     */
    public final static String SDK_LOG_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ASR" + File.separator + "SpeechSdk";
    private static Context applicationContext;
    private static volatile ThreadPoolExecutor executor = DefaultThreadCachePool.getInstance();
    /**
     * Volatile so that a thread calling isInit sees the value set at the end of a successful init.
     */
    private static volatile boolean hasInit = false;

    private static String businessName = "";

    private static String imei = "";
    private static String model = "";
    private static String sysVer = "";
    private static String appVer = "";
    private static String product = "";
    /**
     * Unlike the other strings this has no default, so it stays null until init sets it.
     */
    private static String anVer;
    private static String pkg = "";
    private static String userId = "";

    private VivoSpeechCore() {

    }

    /**
     * Returns 0 on success or when already initialized, 20101 for a null context, and 20010 if the
     * VAD engine fails to start.
     */
    public static int init(Context context, String imei, String model, String sysVer, String appVer, String product, String anVer, String pkg, String businessName) {
        // A repeat call returns at once, so new arguments on a second call are ignored.
        if (hasInit) {
            return 0;
        }

        if (context == null) {
            dataTrackSdkFailed(1, 20101);
            return 20101;
        }

        // Keeps the application context rather than the caller's, so an activity passed in is not
        // held.
        applicationContext = context.getApplicationContext();

        VivoSpeechCore.imei = imei;
        VivoSpeechCore.model = model;
        VivoSpeechCore.sysVer = sysVer;
        VivoSpeechCore.appVer = appVer;
        VivoSpeechCore.product = product;
        VivoSpeechCore.anVer = anVer;
        VivoSpeechCore.businessName = businessName;
        VivoSpeechCore.pkg = pkg;

        long startTime = SystemClock.elapsedRealtime();

        // A user id saved by an earlier run is reused, so the id stays the same across restarts.
        userId = SharedPrefsUtil.getInstance().getUserId();
        LogUtil.i(TAG, "userId: " + userId);

        if (TextUtils.isEmpty(userId)) {
            // hmacMD5 returns null on any failure, for example a null imei, so userId can be null
            // here.
            userId = HmacMD5.hmacMD5(imei);

            LogUtil.i(TAG, "userId: " + userId);

            SharedPrefsUtil.getInstance().setUserId(userId);
        }

        startTime = SystemClock.elapsedRealtime();
        boolean init = VadCheck.init(VivoSpeechCore.businessName);
        long endTime = SystemClock.elapsedRealtime();
        LogUtil.d(TAG, "VadCheck.init spent time: " + (endTime - startTime) + " init: " + init);
        // hasInit stays false on this path, so a later init call retries every step.
        if (!init) {
            LogUtil.d(TAG, "vad引擎初始化失败");
            dataTrackSdkFailed(1, 20010);
            return 20010;
        }

        startTime = SystemClock.elapsedRealtime();
        Opus.init();
        endTime = SystemClock.elapsedRealtime();
        LogUtil.d(TAG, "Opus.init spent time: " + (endTime - startTime));

        // Set only after every native step, so isInit reports true only once the VAD and Opus
        // libraries have started.
        hasInit = true;
        LogUtil.d(TAG, "VivoSpeechCore 初始化成功");
        return 0;
    }

    public static ThreadPoolExecutor getThreadPoolExecutor() {
        return executor;
    }

    public static boolean isInit() {
        return hasInit;
    }

    public static Context getContext() {
        return applicationContext;
    }

    public static String getPcmFileCacheDir() {
        // Depends on pkg, so before init the package segment is empty; with pkg "a.b" the path
        // ends in "a.b/pcm/vivo".
        return SDK_LOG_DIR + File.separator + getPkg() + File.separator + "pcm" + File.separator + "vivo";
    }

    public static String getVivoAsrLogDir() {
        return SDK_LOG_DIR + File.separator + getPkg() + File.separator + "asr";
    }

    private static void dataTrackSdkFailed(int engineType, int errorCode) {
        HashMap<String, String> trackMap = new HashMap<>();
        trackMap.put("enginetype", String.valueOf(engineType));
        trackMap.put("errmsg", String.valueOf(errorCode));
        // Both values are sent as strings; the error code goes under "errmsg", for example
        // "20101".
        DataTracker.getInstance().upload("S33|10002", trackMap);
    }

    public static String getUserId() {
        return userId;
    }

    public static String getImei() {
        return imei;
    }

    public static String getModel() {
        return model;
    }

    public static String getSysVer() {
        return sysVer;
    }

    public static String getAppVer() {
        return appVer;
    }

    public static String getProduct() {
        return product;
    }

    public static String getAnVer() {
        return anVer;
    }

    public static String getPkg() {
        return pkg;
    }

    public static String getBusinessName() {
        return businessName;
    }

    public static String getVersionName() {
        return "4.0.0.2";
    }

    public static int getVersionCode() {
        return 4002;
    }
}
