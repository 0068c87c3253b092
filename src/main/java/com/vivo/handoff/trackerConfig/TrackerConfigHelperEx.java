/*
 * A lazily created singleton front end that runs all tracker work on its own HandlerThread. It
 * picks a concrete ITrackerConfigEx through the factory and calls its init only when a context is
 * set and a connection-permission check passes. A ContentObserver on the same thread re-checks
 * that permission whenever any of three global settings change, then retries init. The public
 * methods post runnables, and mContext, mEnableAndPermission and mITrackerConfig are read and
 * written inside those runnables or the observer callback on that thread. Track calls that run
 * before a successful init are dropped, and after release every call only logs.
 */
package com.vivo.handoff.trackerConfig;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;

import com.vivo.handoff.util.ConnBasePermissionTools;
import com.vivo.vcode.TrackerConfig;

import logging.LogHelper;

public class TrackerConfigHelperEx implements ITrackerConfigEx {
    private static final String HAND_OFF_TRACKER_THREAD_NAME = "TrackerConfigHelperEx";
    /**
     * The last result of the permission check; it gates both init and each track call.
     */
    private boolean mEnableAndPermission = false;
    private Context mContext;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private ITrackerConfigEx mITrackerConfig;
    private static void debug(String format, Object... args) {
        LogHelper.debug(HAND_OFF_TRACKER_THREAD_NAME, String.format(format, args));
    }
    public static final class TrackerConfigExFactory {
        private static boolean SUPPORT_VCODE = false;
        private static boolean SUPPORT_SDK = false;
        static {
            // Touching the vcode class probes whether the tracker library is available.
            try {
                Class<?> probe = TrackerConfig.class;
                SUPPORT_VCODE = true;
            } catch (Throwable e) {
                SUPPORT_VCODE = false;
            }
            try {
                SUPPORT_SDK = true;
            } catch (Exception e) {
                SUPPORT_SDK = false;
            }
        }

        private TrackerConfigExFactory() {
        }
        
        /**
         * Returns SDKTrackerConfigEx when both flags are set, SettingTrackerConfigEx with vcode
         * only, and EmptyTrackerConfigEx without vcode. The handler is passed only to the SDK
         * variant, for its settings observer.
         */
        public static ITrackerConfigEx createTrackerConfig(Handler handler) {
            if (SUPPORT_VCODE) {
                if (SUPPORT_SDK) {
                    return new SDKTrackerConfigEx(handler);
                } else {
                    return new SettingTrackerConfigEx();
                }
            }

            return new EmptyTrackerConfigEx();
        }
    }

    /**
     * The thread starts in the constructor, so mHandler exists before any public method of the
     * singleton can run.
     */
    @SuppressLint({"SecDev_Perf_04"})
    private TrackerConfigHelperEx() {
        mHandlerThread = new HandlerThread(HAND_OFF_TRACKER_THREAD_NAME);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        // Created after mHandler, so onChange runs on the tracker thread.
        mContentObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // mContext is null before doInit and after release; a change delivered then is
                // ignored.
                if (mContext == null) {
                    return;
                }
                mEnableAndPermission = ConnBasePermissionTools.getConnectBasePermissionStatus(mContext);
                debug("obserConnectBasePermissionChanged resultPermission:%s", mEnableAndPermission);
                // When the permission holds, every such change calls init on the chosen tracker
                // config again, not only the first time.
                TrackerConfigHelperEx.this.tryInit();
            }
        };
    }

    private final ContentObserver mContentObserver;
    
    /**
     * Holder idiom: the instance and its thread are created on the first getInstance call, and the
     * JVM's class initialization makes that creation happen once.
     */
    public static ITrackerConfigEx getInstance() {
        return TrackerConfigHolder.INSTANCE;
    }

    public static class TrackerConfigHolder {
        private static final ITrackerConfigEx INSTANCE = new TrackerConfigHelperEx();

        private TrackerConfigHolder() {
        }
    }
    
    private void tryInit() {
        debug("TrackerConfigEx tryInit mITrackerConfig:%s-->", mITrackerConfig);
        if (mITrackerConfig == null) {
            // The factory runs at most once; later calls reuse the same tracker config.
            mITrackerConfig = TrackerConfigExFactory.createTrackerConfig(mHandler);
        }

        if (mContext != null && mEnableAndPermission) {
            // mContext is only ever set from doInit's Application parameter, so this cast holds.
            mITrackerConfig.init((Application) mContext);
        }

        debug("tryInit Context.isNull:%s ITrackerConfig:%s EnableAndPermission:%s", mContext == null, mITrackerConfig, mEnableAndPermission);
    }

    private void doInit(Application context) {
        // Only the first non-null context is accepted; a later init while a context is held is
        // ignored and logged as a null context.
        if (context != null && mContext == null) {
            mContext = context;
            mEnableAndPermission = ConnBasePermissionTools.getConnectBasePermissionStatus(context);
            // notifyForDescendants is false, so only changes to these exact setting URIs trigger
            // the observer.
            mContext.getContentResolver().registerContentObserver(
                    Settings.Global.getUriFor(Settings.Global.DEVICE_PROVISIONED), false, mContentObserver);
            mContext.getContentResolver().registerContentObserver(
                    Settings.Global.getUriFor("connbase_permission_agreed"), false, mContentObserver);
            mContext.getContentResolver().registerContentObserver(
                    Settings.Global.getUriFor("app_auth_status"), false, mContentObserver);
            tryInit();
        } else {
            debug("init context is null");
        }
    }

    
    @Override
    public void init(final Application context) {
        // Returns at once; doInit runs later on the tracker thread, in order with any track calls
        // posted after it.
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    doInit(context);
                }
            });
        } else {
            debug("init mHandler is null");
        }
    }

    @Override
    public void release() {
        if (mHandlerThread != null) {
            // Pending init and track runnables are dropped. The release itself runs on the tracker
            // thread after any running call. Once mHandler is null, every later call only logs.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mContext != null) {
                        mContext.getContentResolver().unregisterContentObserver(mContentObserver);
                        mContext = null;
                    }

                    if (mITrackerConfig != null) {
                        mITrackerConfig.release();
                        mITrackerConfig = null;
                    }
                }
            });
            // quitSafely still runs messages already queued, so the release runnable above runs
            // before the looper stops.
            mHandlerThread.quitSafely();
            mHandlerThread = null;
            mHandler = null;
        }
    }

    @Override
    public void trackOnHandoffDataReceive(final String service_id, final long payload_id) {
        // The permission and tracker checks happen when the runnable runs on the tracker thread,
        // not when it is posted.
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // An event arriving before the permission is granted or before the tracker
                    // exists is dropped, not queued.
                    if (mEnableAndPermission && mITrackerConfig != null) {
                        mITrackerConfig.trackOnHandoffDataReceive(service_id, payload_id);
                    } else {
                        debug("trackOnHandoffDataReceive failed; mEnableAndPermission:%s mITrackerConfig.isNull:%s", mEnableAndPermission, mITrackerConfig == null);
                    }
                }
            });
        } else {
            debug("trackOnHandoffDataReceive failed; mHandler.isNull");
        }
    }

    @Override
    public void trackOnHandoffDataSend(final boolean status, final String service_id, final long payload_id) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Same gate as for receive: the send event is forwarded only if permission
                    // holds and a tracker config exists.
                    if (mEnableAndPermission && mITrackerConfig != null) {
                        mITrackerConfig.trackOnHandoffDataSend(status, service_id, payload_id);
                    } else {
                        debug("trackOnHandoffDataSend failed; mEnableAndPermission:%s mITrackerConfig.isNull:%s", mEnableAndPermission, mITrackerConfig == null);
                    }
                }
            });
        } else {
            debug("trackOnHandoffDataSend failed; mHandler.isNull");
        }
    }
}
