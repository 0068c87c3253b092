/*
 * Requests display refresh rates from a system service registered as "rms", which is looked up by
 * reflection on ServiceManager and called with raw Binder transactions. The public static methods
 * check support and pack arguments, then delegate to the nested RmsManager, which caches the
 * binder and writes each Parcel in the field order the service reads. acquire hands out a
 * process-local handle and sends it to the service; that same handle must later be passed to
 * release. Feature support is queried once and cached, and both acquire and release are skipped
 * when it is absent.
 */
package com.vivo.penengine.engine.util;

import android.annotation.SuppressLint;
import android.os.IBinder;
import android.os.Parcel;

import com.vivo.penengine.common.util.LogUtil;

import java.lang.reflect.Method;

/**
 * 配置刷新率接口
 */
public class RefreshRateRequester {
    /**
     * Values meant for the priority argument; this class only compares the priority with dfps in
     * acquire.
     */
    public static final int PRIORITY_FIX_RATE_FOR_GAME = 5;
    public static final int PRIORITY_FIX_RATE_FOR_VIDEO = 10;
    public static final int PRIORITY_FIX_RATE_FOR_SCREEN_RECORDER = 0;
    public static final int PRIORITY_APP_REQUEST_DEFAULT = 0;
    public static final int PRIORITY_APP_REQUEST_FOR_BENCH_MARK = 5;
    public static final int PRIORITY_APP_REQUEST_FOR_WINDOW_PREFERRED = 10;
    public static final int PRIORITY_APP_REQUEST_FOR_APP_SET_FRAMERATE = 20;
    public static final int PRIORITY_APP_REQUEST_FOR_VIDEO_PLAY = 30;
    public static final int PRIORITY_APP_REQUEST_FOR_GAME_SDK = 40;
    public static final int PRIORITY_APP_REQUEST_FOR_VIDEO_CALL = 50;
    public static final int PRIORITY_FOR_THERMAL = 50;

    public static final String ANIMATION_SCENE = "Animation";
    public static final String FIX_RATE_SCENE = "FixRate";
    public static final String APP_REQUEST_SCENE = "AppRequest";
    public static final String POWER_SCENE = "Power";
    public static final String ENGINEER_MODE_SCENE = "EngineerMode";

    /**
     * 各场景的刷新率设置优先级
     */
    public static final int ANIMATION_PRIORITY = 100000;
    public static final int FIX_RATE_PRIORITY = 105000;
    public static final int APP_REQUEST_PRIORITY = 80000;
    public static final int POWER_PRIORITY = 90000;
    public static final int ENGINEER_MODE_PRIORITY = 110000;

    /**
     * Never set by this class; callers may pass it in flags, which acquire masks to the low 8
     * bits.
     */
    public static final int EXTRA_FLAG_USE_PRIVATE_FPS = 0x1;
    /**
     * 请求动态帧率的标志位
     */
    public static final int EXTRA_FLAG_REQ_DFPS = 0x2;
    /**
     * 请求配置参数的标志位
     */
    public static final int EXTRA_FLAG_CONFIG_BITS = 0x4;
    /**
     * 动态帧率在flags中的移位
     */
    public static final int EXTRA_DFPS_SHIFT = 0x10;
    /**
     * flags、动态帧率与配置参数的取值掩码
     */
    public static final int EXTRA_FLAG_MASK = 0xFF;
    /**
     * requestor对应的窗口位于前台
     */
    public static final int STATE_FGACTIVITY = 0x1;
    /**
     * requestor带焦点
     */
    public static final int STATE_FOCUS = 0x400;
    /**
     * requestor对应的窗口可见
     */
    public static final int STATE_VISIBLE = 0x8;
    /**
     * acquire masks state to 16 bits, so 0x400 (focus), 0x8 (visible) and 0x1 (foreground) all
     * pass through.
     */
    public static final int STATE_NONE = 0x0;

    /**
     * Moves configBit into bits 8 to 15, above the caller's 8 flag bits and below the dfps field
     * at bit 16.
     */
    public static final int EXTRA_CONFIG_BITS_SHIFT = 0x8;
    /**
     * Read once when the class loads; it is sent with every acquire and release so the service can
     * match handles to this process.
     */
    private static final int MY_PID = android.os.Process.myPid();

    private static final Object HANDLE_LOCK = new Object();
    /**
     * Handles start at 1, so release can treat any value of 0 or below as never acquired.
     */
    private static long sNextHandle = 0;
    /**
     * Three states: -1 not yet queried, 1 supported, 0 not supported.
     */
    private static int sIsSupported = -1;

    private static class RmsManager {

        private static final String TAG = "RmsManager";

        private static final String SERVICE_NAME = "rms";

        private static final int ACQUIRE_REFRESH_RATE = 23;
        private static final int RELEASE_REFRESH_RATE = 24;
        private static final int CREATE_REFRESH_RATE_SCENE = 25;
        private static final int GET_ACTIVE_REFRESH_RATE = 26;
        private static final int SET_DISPLAY_CONFIG_BITS = 30;

        /**
         * Stays null until a lookup returns a binder, so a failed lookup is tried again on the
         * next call.
         */
        private static IBinder sRms;

        @SuppressLint({"DiscouragedPrivateApi", "PrivateApi"})
        private static IBinder getDefault() {
            if (sRms != null) {
                return sRms;
            }

            synchronized (RmsManager.class) {
                if (sRms == null) {
                    try {
                        Class<?> clazz = Class.forName("android.os.ServiceManager");
                        Method checkService = clazz.getMethod("checkService", String.class);
                        checkService.setAccessible(true);
                        IBinder binder = (IBinder) checkService.invoke(null, SERVICE_NAME);
                        sRms = binder;
                    } catch (Exception e) {
                        LogUtil.e(TAG, "reflect error", e);
                    }
                }
            }

            return sRms;
        }

        /**
         * Sent one-way, so no reply is read. The method returns the given handle whenever transact
         * does not throw, without knowing whether the service accepted the request; it returns -1
         * only if the service is missing or the call throws.
         */
        public static long acquireRefreshRate(long handle, String scene, String tag, int priority, int appDfps,
                                              int lowestFps, int requestPid, int groupId, int state,
                                              boolean isPrimaryClient, int extraFlags) {
            if (getDefault() == null) {
                return -1;
            }
            // Parcels come from a pool; recycling in finally returns them on every path, including
            // early returns from catch.
            final Parcel data = Parcel.obtain();
            try {
                data.writeLong(handle);
                data.writeString(scene);
                data.writeString(tag);
                data.writeInt(priority);
                data.writeInt(appDfps);
                data.writeInt(lowestFps);
                data.writeInt(requestPid);
                data.writeInt(groupId);
                data.writeInt(state);
                data.writeInt(isPrimaryClient ? 1 : 0);
                data.writeInt(extraFlags);
                sRms.transact(ACQUIRE_REFRESH_RATE, data, null, IBinder.FLAG_ONEWAY);
            } catch (Exception e) {
                LogUtil.e(TAG, "acquireRefreshRate failed: " + e);
                return -1;
            } finally {
                data.recycle();
            }
            return handle;
        }

        /**
         * One-way as well: true means the request was sent, not that the service released
         * anything.
         */
        public static boolean releaseRefreshRate(int pid, long handle) {
            if (getDefault() == null) {
                return false;
            }
            final Parcel data = Parcel.obtain();
            try {
                data.writeInt(pid);
                data.writeLong(handle);
                sRms.transact(RELEASE_REFRESH_RATE, data, null, IBinder.FLAG_ONEWAY);
            } catch (Exception e) {
                LogUtil.e(TAG, "releaseRefreshRate failed: " + e);
                return false;
            } finally {
                data.recycle();
            }
            return true;
        }

        /**
         * Synchronous call: the reply is read as an exception header, then an int that must equal
         * 1. If transact returns false, the result is false.
         */
        public static boolean createRefreshRateScene(String scene, int priority, boolean isPrimaryClient) {
            if (getDefault() == null) {
                return false;
            }
            boolean result = false;
            final Parcel data = Parcel.obtain();
            final Parcel reply = Parcel.obtain();
            try {
                data.writeString(scene);
                data.writeInt(priority);
                data.writeInt(isPrimaryClient ? 1 : 0);
                if (sRms.transact(CREATE_REFRESH_RATE_SCENE, data, reply, 0)) {
                    reply.readException();
                    result = reply.readInt() == 1;
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "createRefreshRateScene failed: " + e);
                return false;
            } finally {
                data.recycle();
                reply.recycle();
            }

            return result;
        }

        /**
         * Failures are only logged; callers get no signal.
         */
        public static void setDisplayConfigBits(int configBit, int eventMask) {
            if (getDefault() == null) {
                return;
            }
            final Parcel data = Parcel.obtain();
            try {
                data.writeInt(getPid());
                data.writeInt(configBit);
                data.writeInt(eventMask);
                sRms.transact(SET_DISPLAY_CONFIG_BITS, data, null, IBinder.FLAG_ONEWAY);
            } catch (Exception e) {
                LogUtil.e(TAG, "createRefreshRateScene failed: " + e);
            } finally {
                data.recycle();
            }
        }

        /**
         * Sends an empty request and reads a float. The result is 0 when the service is missing,
         * transact returns false or the call throws.
         */
        public static float getRefreshRate() {
            if (getDefault() == null) {
                return 0f;
            }
            final Parcel data = Parcel.obtain();
            final Parcel reply = Parcel.obtain();
            float rate = 0f;
            try {
                if (sRms.transact(GET_ACTIVE_REFRESH_RATE, data, reply, 0)) {
                    reply.readException();
                    rate = reply.readFloat();
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "createRefreshRateScene failed: " + e);
                return 0f;
            } finally {
                data.recycle();
                reply.recycle();
            }
            return rate;
        }

        /**
         * Makes the same call as getRefreshRate and counts any positive rate as support.
         */
        public static boolean isFeatureSupported() {
            if (getDefault() == null) {
                return false;
            }
            final Parcel data = Parcel.obtain();
            final Parcel reply = Parcel.obtain();
            boolean result = false;
            try {
                if (sRms.transact(GET_ACTIVE_REFRESH_RATE, data, reply, 0)) {
                    reply.readException();
                    float rate = reply.readFloat();
                    result = rate > 0;
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "createRefreshRateScene failed: " + e);
            } finally {
                data.recycle();
                reply.recycle();
            }
            return result;
        }
    }

    static int getPid() {
        return MY_PID;
    }

    /**
     * 当前是否支持动态刷新率
     */
    public static boolean isFeatureSupported() {
        // Only the first call asks the service, and a false answer is cached too, so a service
        // that appears later is not noticed.
        if (sIsSupported == -1) {
            sIsSupported = RmsManager.isFeatureSupported() ? 1 : 0;
        }
        return sIsSupported == 1;
    }

    /**
     * The lock gives each concurrent caller a distinct handle; the first handle is 1.
     */
    private static long nextHandle() {
        synchronized (HANDLE_LOCK) {
            return ++sNextHandle;
        }
    }

    /**
     * 设置显示场景的配置属性
     *
     * @param configBit 所设置的配置属性
     * @param eventMask configBit的掩码
     */
    public static void setDisplayConfigBits(int configBit, int eventMask) {
        RmsManager.setDisplayConfigBits(configBit, eventMask);

    }

    /**
     * 获取当前刷新率，>0 表示成功，=0表示服务不存在或者请求失败
     */
    public static final float getRefreshRate() {
        return RmsManager.getRefreshRate();
    }

    /**
     * 创建刷新率场景
     *
     * @param scene           场景名称
     * @param priority        场景优先级
     * @param isPrimaryClient 是否是主客户端
     */
    public static boolean createScene(String scene, int priority, boolean isPrimaryClient) {
        return RmsManager.createRefreshRateScene(scene, priority, isPrimaryClient);
    }

    /**
     * 发送一个请求动态帧率通道。
     *
     * @return 动态帧率控制Handle，不支持时返回-1
     */
    public static long acquire(String scene, String tag, int priority, int dfps, int configBit, int appDfps,
                               int lowestFps, int groupId, int state, boolean isPrimaryClient, int flags) {
        if (!isFeatureSupported()) {
            return -1;
        }
        // Each field is cut to 8 bits so they cannot overlap once packed: caller flags sit in bits
        // 0 to 7, configBit in bits 8 to 15 and dfps in bits 16 to 23.
        flags = flags & EXTRA_FLAG_MASK;
        dfps = dfps & EXTRA_FLAG_MASK;
        configBit = configBit & EXTRA_FLAG_MASK;
        state = state & 0xFFFF;
        int appConfigBit = 0;
        if (configBit > 0) {
            appConfigBit = (configBit << EXTRA_CONFIG_BITS_SHIFT) | EXTRA_FLAG_CONFIG_BITS;
        }

        // dfps不小于priority时不请求动态帧率
        if (dfps >= priority) {
            // Example: with priority 30, a dfps of 60 is dropped. With priority 80000, any masked
            // dfps (at most 255) is kept.
            dfps = 0;
        }

        int dfpsBits = 0;
        // Example: flags 0x1, configBit 0x3 and dfps 60 give 0x304 and 0x3C0002, which combine
        // into 0x3C0307.
        if (dfps > 0) {
            dfpsBits = dfps << EXTRA_DFPS_SHIFT;
            dfpsBits |= EXTRA_FLAG_REQ_DFPS;
        }

        flags |= appConfigBit | dfpsBits;

        // The handle is generated locally and returned even though the service's answer is not
        // read.
        return RmsManager.acquireRefreshRate(nextHandle(), scene, tag, priority, appDfps, lowestFps, MY_PID,
                groupId, state, isPrimaryClient, flags);
    }

    /**
     * Overload with no config bits.
     */
    public static long acquire(String scene, String tag, int priority, int dfps, int appDfps, int lowestFps,
                               int groupId, int state, boolean isPrimaryClient, int flags) {
        return acquire(scene, tag, priority, dfps, 0, appDfps, lowestFps, groupId, state, isPrimaryClient, flags);
    }

    /**
     * Overload with neither a dynamic frame rate nor config bits.
     */
    public static long acquire(String scene, String tag, int priority, int appDfps, int lowestFps, int groupId,
                               int state, boolean isPrimaryClient, int flags) {
        return acquire(scene, tag, priority, 0, 0, appDfps, lowestFps, groupId, state, isPrimaryClient, flags);
    }

    /**
     * App主动释放申请的动态帧率通道
     *
     * @param hInstance 申请的handle
     * @return 是否成功释放
     */
    public static boolean release(long hInstance) {
        // Handles of 0 or below, such as the -1 from a failed acquire, count as already released
        // and return true without contacting the service.
        if (hInstance <= 0) {
            return true;
        }
        if (!isFeatureSupported()) {
            return false;
        } else {
            return RmsManager.releaseRefreshRate(MY_PID, hInstance);
        }
    }
}
