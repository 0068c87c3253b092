/*
 * Keeps one process-wide client for a remote components service and forwards app requests and
 * callbacks through it. The remote interface arrives through updateBinder; until then, or after
 * release, calls that need the service return an error code or only log, though
 * registerRemoteCallback still records the callback locally. Each app callback is paired in
 * mCallbacks with a local binder stub, and the stub is what the service actually holds. This lets
 * a stub find its app callback when results arrive and keeps one app object from being registered
 * under two stubs. Remote calls catch RemoteException and RuntimeException and turn them into log
 * lines or -1.
 */
package com.vivo.cowork.components;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.vivo.cowork.callback.IComponentsCallback;
import com.vivo.cowork.device.BaseManager;
import com.vivo.cowork.sdk.CoWorkClient;

import kp.DdsLogger;
import util.MapReverseLookup;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ComponentsManager extends BaseManager {

    private static final String TAG = "ComponentsManager";
    private volatile static ComponentsManager singleton = null;

    /**
     * The key is the binder stub handed to the service and the value is the app callback it
     * dispatches to; the map is concurrent because stubs read it on binder threads while the app
     * registers and unregisters.
     */
    private final Map<ComponentsCallbackImpl, IComponentsCallback> mCallbacks = new ConcurrentHashMap<>();
    private IComponentsManager mComponentsManager;

    private ComponentsManager(IComponentsManager mComponentsManager) {
        this.mComponentsManager = mComponentsManager;
    }

    private ComponentsManager() {
    }

    /**
     * Creates the instance lazily under the class lock; the new instance has no service until
     * updateBinder is called.
     */
    public static ComponentsManager getInstance() {
        synchronized (ComponentsManager.class) {
            if (singleton == null) {
                singleton = new ComponentsManager();
            }
        }
        return singleton;
    }

    /**
     * Re-registers every stored stub for the given business, for example after updateBinder
     * supplies a new service; an exception on one stub stops the loop for the stubs after it.
     */
    public void registerAllListeners(int business) {
        Log.d("v_dfs_sdk".concat(TAG), "registerAllListeners business: " + business);
        if (mComponentsManager == null) {
            DdsLogger.warn(TAG, "registerAllListeners error: binder is null");
            return;
        }

        try {
            Set<ComponentsCallbackImpl> callbacks = mCallbacks.keySet();
            for (ComponentsCallbackImpl callbackImpl : callbacks) {
                mComponentsManager.registerRemoteCallback(business, callbackImpl);
            }
        } catch (RemoteException | RuntimeException e) {
            DdsLogger.error(TAG, "registerAllListeners error !", e);
        }
    }

    public int registerRemoteCallback(int business, IComponentsCallback iComponentsCallback) {
        if (iComponentsCallback == null) {
            DdsLogger.warn(TAG, "sdk registerRemoteCallback callback is null");
            // Return codes: -2 for a null callback, -1 when no service is set or the call fails,
            // and otherwise the service's own result.
            return -2;
        }

        ComponentsCallbackImpl callbackImpl;

        // An app callback that is already present reuses its existing stub, so registering it
        // twice, or for another business, sends the same binder rather than a new one.
        if (!mCallbacks.containsValue(iComponentsCallback)) {
            callbackImpl = new ComponentsCallbackImpl();
            mCallbacks.put(callbackImpl, iComponentsCallback);
        } else {
            // If no stub is found here, the null check below skips the remote call and -1 is
            // returned.
            callbackImpl = MapReverseLookup.getKeyByValue(mCallbacks, iComponentsCallback);
        }
        try {
            // The mapping is kept even when no service is set yet, so registerAllListeners can
            // send it later.
            if (mComponentsManager != null && callbackImpl != null) {
                return mComponentsManager.registerRemoteCallback(business, callbackImpl);
            }
        } catch (RemoteException | RuntimeException e) {
            DdsLogger.error(TAG, "registerAuthor error !", e);
        }
        return -1;
    }

    /**
     * Drops the singleton and its service; the next getInstance builds a fresh instance with an
     * empty callback map, so callbacks stored here are not carried over.
     */
    public void release() {
        singleton = null;
        mComponentsManager = null;
    }

    public int sendRemoteData(String deviceId, int opt, Bundle bundle) {
        // A nonzero result from the client's check goes straight back to the caller before the
        // service is touched.
        int precondition = CoWorkClient.getInstance().checkManagerMethod("sendRemoteData");
        if (precondition != 0) {
            return precondition;
        }

        // -10 means there is no usable service interface.
        if (mComponentsManager == null || mComponentsManager.asBinder() == null) {
            DdsLogger.warn(TAG, "sendRemoteData mComponentsManager null");
            return -10;
        }

        try {
            mComponentsManager.sendRemoteData(deviceId, opt, bundle);
        } catch (RemoteException | RuntimeException e) {
            DdsLogger.error(TAG, "stopRemoteActivity error :", e);
        }
        // The call's own outcome is not reported, and -1 comes back whether or not it threw.
        return -1;
    }

    public int startRemoteActivity(String deviceId, ComponentsInfo componentsInfo, Bundle bundle) {
        int precondition = CoWorkClient.getInstance().checkManagerMethod("startRemoteActivity");
        if (precondition != 0) {
            return precondition;
        }
        if (mComponentsManager != null && mComponentsManager.asBinder() != null) {
            try {
                // Unlike sendRemoteData and stopRemoteActivity, this returns the service's result
                // on success.
                return mComponentsManager.startRemoteActivity(deviceId, componentsInfo, bundle);
            } catch (RemoteException | RuntimeException e) {
                DdsLogger.error(TAG, "startRemoteActivity error :", e);
                return -1;
            }
        }
        return -10;
    }

    public int stopRemoteActivity(String deviceId, int opt, Bundle bundle) {
        int precondition = CoWorkClient.getInstance().checkManagerMethod("stopRemoteActivity");
        if (precondition != 0) {
            return precondition;
        }

        if (mComponentsManager == null || mComponentsManager.asBinder() == null) {
            DdsLogger.warn(TAG, "stopRemoteActivity mComponentsManager null");
            return (-10);
        }
        try {
            this.mComponentsManager.stopRemoteActivity(deviceId, opt, bundle);
        } catch (RemoteException | RuntimeException e) {
            DdsLogger.error(TAG, "stopRemoteActivity error :", e);
        }

        return -1;
    }

    public int unRegisterRemoteCallback(int business, IComponentsCallback iComponentsCallback) {
        if (iComponentsCallback == null) {
            DdsLogger.warn(TAG, "sdk unRegisterRemoteCallback callback is null");
            return -2;
        }

        try {
            if (mComponentsManager != null && mCallbacks.containsValue(iComponentsCallback)) {
                ComponentsCallbackImpl callbackImpl = MapReverseLookup.getKeyByValue(mCallbacks, iComponentsCallback);
                Log.d("v_dfs_sdk".concat(TAG), "unregister Callback: " + callbackImpl);
                if (callbackImpl != null) {
                    // The local mapping is removed before the remote call, so it is gone even if
                    // that call throws and -1 is returned.
                    this.mCallbacks.remove(callbackImpl);
                    return mComponentsManager.unRegisterRemoteCallback(business, callbackImpl);
                }
            }
        } catch (RemoteException | RuntimeException e) {
            DdsLogger.error(TAG, "unregister error !", e);
        }

        return -1;
    }

    public void unregisterAllListeners(int business) {
        Log.d("v_dfs_sdk".concat(TAG), "unregisterAllListeners business: " + business);
        if (mComponentsManager == null) {
            DdsLogger.warn(TAG, "unregisterAllListeners error: binder is null");
            return;
        }

        try {
            // Only the service side is cleared; entries stay in mCallbacks, so
            // registerAllListeners can restore them for a business.
            Set<ComponentsCallbackImpl> callbacks = mCallbacks.keySet();
            for (ComponentsCallbackImpl callbackImpl : callbacks) {
                mComponentsManager.unRegisterRemoteCallback(business, callbackImpl);
            }
        } catch (RemoteException | RuntimeException e) {
            DdsLogger.error(TAG, "unregisterAllListeners error !", e);
        }
    }

    public void updateBinder(IBinder iBinder) {
        Log.d("v_dfs_sdk".concat(TAG), "updateBinder iBinder: " + iBinder);
        if (iBinder != null) {
            this.mComponentsManager = IComponentsManager.Stub.asInterface(iBinder);
        }
    }

    /**
     * Non-static, so each stub reaches this manager's mCallbacks; the service calls it in place of
     * the app callback, and it finds its target by looking itself up as the key.
     */
    public class ComponentsCallbackImpl extends IVComponentsCallback.Stub {

        @Override
        public void onResultData(ResultData resultData, Bundle bundle) {
            Log.d("v_dfs_sdk".concat(TAG), "onResultData resultData :" + resultData);
            CoWorkClient.getInstance().checkManagerCallback();
            // Exceptions from the app callback are caught and logged so that they do not propagate
            // back into the binder call.
            try {
                if (mCallbacks != null) {
                    // Gives null once this stub has been unregistered, and in that case the result
                    // is dropped.
                    IComponentsCallback componentsCallback = mCallbacks.get(this);
                    if (componentsCallback != null) {
                        componentsCallback.onResultData(resultData, bundle);
                    }
                }
            } catch (Exception e) {
                DdsLogger.error(TAG, "onResultData error !", e);
            }

        }

    }

}
