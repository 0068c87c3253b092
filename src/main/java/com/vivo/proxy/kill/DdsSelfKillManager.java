/*
 * Keeps callers' self-kill listeners and forwards the service's kill events to them. Each
 * IDdsSelfKillListener is wrapped in an inner V2SelfKillCallbackImpl, and the pair is stored in a
 * concurrent map keyed by the wrapper. Only the wrapper is handed to the VdfsSelfKillManager,
 * which comes from CoWorkKit on SDK branch 2 and from CoWorkClient on branch 3; branch 1 is
 * unsupported. The map outlives service registrations, so unregisterAllListeners followed by
 * registerAllListeners can detach and then replay every stored wrapper. When the service fires a
 * wrapper, the wrapper finds its own map entry and forwards the call to the caller's listener.
 */
package com.vivo.proxy.kill;

import android.util.Log;

import com.vivo.cowork.callback.IVdfsSelfKillListener;
import com.vivo.cowork.device.BaseManager;
import com.vivo.cowork.sdk.CoWorkClient;
import com.vivo.cowork.sdk.CoWorkKit;
import com.vivo.cowork.vdfskill.VdfsSelfKillManager;
import com.vivo.proxy.sdk.DdsClient;

import strings.MessageFormatter;

import maps.MapReverseLookup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kp.DdsLogger;

/**
 * 用于提供自杀回调监听功能
 */
public class DdsSelfKillManager extends BaseManager {
    private static final String TAG = "DdsSelfKillManager";
    /**
     * Created lazily inside getInstance under the class lock.
     */
    private static volatile DdsSelfKillManager singleton = null;

    /**
     * Wrapper to caller listener. register reuses an existing key through a reverse lookup, so
     * each distinct listener gets one wrapper; only unregisterVdfsKillListener removes entries.
     */
    private final Map<V2SelfKillCallbackImpl, IDdsSelfKillListener> mV2SelfKillCallbacks;

    private DdsSelfKillManager() {
        mV2SelfKillCallbacks = new ConcurrentHashMap<>();
    }

    public static DdsSelfKillManager getInstance() {
        // Takes the class lock on every call, so concurrent first calls still create a single
        // instance.
        synchronized (DdsSelfKillManager.class) {
            if (singleton == null) {
                singleton = new DdsSelfKillManager();
            }
        }
        return singleton;
    }

    /**
     * 获取具体实现 manager
     */
    private VdfsSelfKillManager getV2SelfKillManager() {
        // Stays null for any branch other than 2 or 3; every caller checks for null before using
        // it.
        VdfsSelfKillManager vdfsSelfKillManager = null;
        int sdkBranch = DdsClient.getInstance().getSdkBranch();//sdk分支
        if (sdkBranch == 2) {
            vdfsSelfKillManager = (VdfsSelfKillManager) CoWorkKit.getInstance().getKitService("VdfsKillManager");
        } else if (sdkBranch == 3) {
            vdfsSelfKillManager = (VdfsSelfKillManager) CoWorkClient.getInstance().getManager("VdfsKillManager");
        }
        return vdfsSelfKillManager;
    }

    /**
     * 将已保存的回调重新注册到 manager
     */
    public void registerAllListeners(int business) {
        // business is only logged here; it plays no part in which wrappers are registered.
        Log.d("v_dfs_sdk" + TAG, MessageFormatter.format("registerAllListeners business: ", business));
        int sdkBranch = DdsClient.getInstance().getSdkBranch();//sdk分支
        if (sdkBranch == 1) {
            DdsLogger.log(TAG, "sdk1.0 not support method: registerAllListeners");
        } else if (sdkBranch == 2 || sdkBranch == 3) {
            VdfsSelfKillManager vdfsSelfKillManager = getV2SelfKillManager();
            if (vdfsSelfKillManager != null) {
                // ConcurrentHashMap iteration is weakly consistent, so a register or unregister
                // running at the same time does not throw during this loop.
                for (V2SelfKillCallbackImpl selfKillCallback : mV2SelfKillCallbacks.keySet()) {
                    vdfsSelfKillManager.registerVdfsKillListener(selfKillCallback);
                }
            }
        }
    }

    /**
     * 监听自杀回调事件
     *
     * @return 错误码
     */
    public int registerVdfsKillListener(IDdsSelfKillListener listener) {
        // The null check runs before the branch check, so a null listener throws even on branch 1.
        if (listener == null) {
            throw new IllegalArgumentException();
        }
        int sdkBranch = DdsClient.getInstance().getSdkBranch();//sdk分支
        if (sdkBranch == 1) {
            DdsLogger.log(TAG, "sdk1.0 not support method: registerVdfsKillListener");
            // On branch 1 nothing is stored, so a later registerAllListeners will not pick this
            // listener up.
            return -12;
        } else if (sdkBranch == 2 || sdkBranch == 3) {
            V2SelfKillCallbackImpl v2Callback = null;
            // containsValue scans every value. A listener that is already known keeps its old
            // wrapper, so registering it twice passes the same wrapper to the service again
            // instead of adding a second entry.
            if (!mV2SelfKillCallbacks.containsValue(listener)) {
                v2Callback = new V2SelfKillCallbackImpl();
                mV2SelfKillCallbacks.put(v2Callback, listener);
            } else {
                v2Callback = (V2SelfKillCallbackImpl) MapReverseLookup.getKey(mV2SelfKillCallbacks, listener);
            }
            // The wrapper is already stored at this point, so when no manager is available it
            // still returns 0 and the wrapper is registered by a later registerAllListeners.
            VdfsSelfKillManager vdfsSelfKillManager = getV2SelfKillManager();
            if (vdfsSelfKillManager != null) {
                vdfsSelfKillManager.registerVdfsKillListener(v2Callback);
            }
        }
        // Also reached for branch values other than 1, 2 or 3, which store and register nothing.
        return 0;
    }

    public void unregisterAllListeners(int business) {
        Log.d("v_dfs_sdk" + TAG, MessageFormatter.format("unregisterAllListeners business: ", business));
        int sdkBranch = DdsClient.getInstance().getSdkBranch();//sdk分支
        if (sdkBranch == 1) {
            DdsLogger.log(TAG, "sdk1.0 not support method: unregisterAllListeners");
        } else if (sdkBranch == 2 || sdkBranch == 3) {
            VdfsSelfKillManager vdfsSelfKillManager = getV2SelfKillManager();
            if (vdfsSelfKillManager != null) {
                // Entries are left in the map, which is what lets registerAllListeners restore
                // them later.
                for (V2SelfKillCallbackImpl selfKillCallback : mV2SelfKillCallbacks.keySet()) {
                    vdfsSelfKillManager.unregisterVdfsKillListener(selfKillCallback);
                }
            }
        }
    }

    public int unregisterVdfsKillListener(IDdsSelfKillListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException();
        }
        int sdkBranch = DdsClient.getInstance().getSdkBranch();//sdk分支
        if (sdkBranch == 1) {
            DdsLogger.log(TAG, "sdk1.0 not support method: unregisterVdfsKillListener");
            return -12;
        } else if (sdkBranch == 2 || sdkBranch == 3) {
            V2SelfKillCallbackImpl v2Callback = null;
            // Dropping the entry first means any callback that still arrives for this wrapper
            // finds no listener and returns 0.
            if (mV2SelfKillCallbacks.containsValue(listener)) {
                v2Callback = (V2SelfKillCallbackImpl) MapReverseLookup.getKey(mV2SelfKillCallbacks, listener);
                if (v2Callback != null) {
                    mV2SelfKillCallbacks.remove(v2Callback);
                }
            }
            VdfsSelfKillManager vdfsSelfKillManager = getV2SelfKillManager();
            // The map entry is removed whether or not the service is connected; only the service
            // call depends on the connection.
            if (vdfsSelfKillManager != null && DdsClient.getInstance().isServiceConnected()) {
                vdfsSelfKillManager.unregisterVdfsKillListener(v2Callback);
            }
        }
        return 0;
    }

    /**
     * @see IVdfsSelfKillListener
     */
    public class V2SelfKillCallbackImpl implements IVdfsSelfKillListener {
        /**
         * The private constructor leaves creation to the outer class. Equality is Object identity,
         * so each wrapper is its own map key.
         */
        private V2SelfKillCallbackImpl() {}

        @Override
        public int onVdfsKill(int killType) {
            DdsClient.getInstance().checkManagerCallback();
            try {
                IDdsSelfKillListener iV2SelfKillListener;
                if (mV2SelfKillCallbacks != null
                        && (iV2SelfKillListener = mV2SelfKillCallbacks.get(this)) != null) {
                    // The listener's return value is passed back to the service unchanged.
                    return iV2SelfKillListener.onVdfsKill(killType);
                }
            } catch (Exception e) {
                DdsLogger.logError(TAG, "onVdfsKill error !", e);
            }
            // Returned when the wrapper has no mapped listener, for example after unregistering,
            // or when the listener threw.
            return 0;
        }

        @Override
        public void onVdfsKillImmediately() {
            DdsClient.getInstance().checkManagerCallback();
            try {
                IDdsSelfKillListener iV2SelfKillListener;
                if (mV2SelfKillCallbacks != null
                        && (iV2SelfKillListener = mV2SelfKillCallbacks.get(this)) != null) {
                    iV2SelfKillListener.onVdfsKillImmediately();
                }
            } catch (Exception e) {
                // Exceptions from the caller's listener are logged and not passed to the service.
                DdsLogger.logError(TAG, "onVdfsKillImmediately error !", e);
            }
        }
    }
}
