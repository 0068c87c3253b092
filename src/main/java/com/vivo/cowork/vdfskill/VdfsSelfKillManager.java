/*
 * Lets a client register self-kill listeners with a remote binder service and relays that
 * service's kill callbacks to them. Each caller listener is wrapped in its own binder stub and
 * kept in a concurrent map keyed by that wrapper; the wrapper is what the remote side holds, and
 * each callback looks its caller listener up by wrapper. A no-op default listener is registered
 * while the map is empty and withdrawn as soon as a caller listener is registered.
 * registerAllListeners and unregisterAllListeners replay or withdraw every stored wrapper against
 * the current binder proxy, which updateBinder can swap. The instance is a singleton that release
 * clears.
 */
package com.vivo.cowork.vdfskill;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.vivo.cowork.callback.IVdfsSelfKillListener;
import com.vivo.cowork.callback.VdfsKillListener;
import com.vivo.cowork.device.BaseManager;
import com.vivo.cowork.sdk.CoWorkClient;
import com.vivo.cowork.sdk.CoWorkKit;

import kp.DdsLogger;
import util.MapReverseLookup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VdfsSelfKillManager extends BaseManager {

    private static final String TAG = "VdfsSelfKillManager";
    /**
     * Shared by both getInstance overloads; release sets it back to null, so the next getInstance
     * builds a new object with an empty listener map.
     */
    private static volatile VdfsSelfKillManager singleton;

    /**
     * Remote proxy, null until set by the binder constructor or updateBinder; every remote call
     * checks it first.
     */
    private VdfsKillManager mSelfKillManagerStub;
    /**
     * Maps each binder wrapper to the caller's listener; registration paths find a wrapper from
     * its listener by reverse lookup.
     */
    private final Map<VdfsKillListenerImpl, IVdfsSelfKillListener> mSelfKillListeners = new ConcurrentHashMap();

    // Registered while no user listener is present
    private IVdfsSelfKillListener mDefaultSelfKillListener = new IVdfsSelfKillListener() {
        @Override
        public int onVdfsKill(int businessId) {
            // Returns 0, the same value the wrapper reports when no listener is found or the
            // callback throws.
            return 0;
        }
    };

    private VdfsSelfKillManager() {
    }

    /**
     * Creates the instance with no binder, so the proxy stays null until updateBinder; remote
     * calls then log or return -1.
     */
    public static VdfsSelfKillManager getInstance() {
        synchronized (VdfsSelfKillManager.class) {
            if (singleton == null) {
                singleton = new VdfsSelfKillManager();
            }
        }
        return singleton;
    }

    private VdfsSelfKillManager(VdfsKillManager vdfsKillManager) {
        this.mSelfKillManagerStub = vdfsKillManager;
    }

    /**
     * Once an instance exists, the binder argument is ignored; with no instance and a null binder,
     * this returns null.
     */
    public static VdfsSelfKillManager getInstance(IBinder iBinder) {
        if (singleton == null && iBinder != null) {
            synchronized (VdfsSelfKillManager.class) {
                if (singleton == null) {
                    singleton = new VdfsSelfKillManager(VdfsKillManager.Stub.asInterface(iBinder));
                }
            }
        }
        return singleton;
    }

    @Override
    public void updateBinder(IBinder iBinder) {
        Log.d("v_dfs_sdk".concat(TAG), "updateBinder iBinder: " + iBinder);
        if (iBinder != null) {
            // Only swaps the proxy; stored wrappers are registered with the new binder by
            // registerAllListeners, not here.
            this.mSelfKillManagerStub = VdfsKillManager.Stub.asInterface(iBinder);
        }
    }

    @Override
    public void release() {
        singleton = null;
        this.mSelfKillManagerStub = null;
    }

    @Override
    public void unregisterAllListeners(String pkgName) {
        Log.d("v_dfs_sdk".concat(TAG), "unregisterAllListeners pkgName: " + pkgName);
        // -1 means no particular business; the int overloads skip the business log for it.
        unregisterAllListeners(-1);
    }

    @Override
    public void registerAllListeners(String pkgName) {
        Log.d("v_dfs_sdk".concat(TAG), "registerAllListeners pkgName: " + pkgName);
        registerAllListeners(-1);
    }

    @Override
    public void registerAllListeners(int businessId) {
        if (businessId != -1) {
            Log.d("v_dfs_sdk".concat(TAG), "registerAllListeners business: " + businessId);
        }
        if (this.mSelfKillManagerStub == null) {
            DdsLogger.error(TAG, "registerAllListeners error: binder is null");
            return;
        }
        try {
            if (this.mSelfKillListeners.isEmpty()) {
                // Goes through registerVdfsKillListener, which wraps the default listener and
                // stores it, so the map is no longer empty afterwards.
                registerVdfsKillListener(this.mDefaultSelfKillListener);
            } else {
                // Registers the stored wrappers again rather than new ones, so the remote side
                // sees the same binder objects as before.
                for (VdfsKillListenerImpl key : this.mSelfKillListeners.keySet()) {
                    this.mSelfKillManagerStub.registerVdfsKillListener(key);
                }
            }
        } catch (RemoteException | RuntimeException e) {
            // Any failure ends the loop at that wrapper and is only logged.
            DdsLogger.errorWithCause(TAG, "registerAllListeners error !", e);
        }
    }

    @Override
    public void unregisterAllListeners(int businessId) {
        if (businessId != -1) {
            Log.d("v_dfs_sdk".concat(TAG), "unregisterAllListeners business: " + businessId);
        }
        if (this.mSelfKillManagerStub == null) {
            DdsLogger.error(TAG, "unregisterAllListeners error: binder is null");
            return;
        }
        try {
            // Map entries are kept, so a later registerAllListeners can register the same wrappers
            // again.
            for (VdfsKillListenerImpl mSelfKillListenerImpl : this.mSelfKillListeners.keySet()) {
                this.mSelfKillManagerStub.unregisterVdfsKillListener(mSelfKillListenerImpl);
            }
        } catch (RemoteException | RuntimeException e) {
            DdsLogger.errorWithCause(TAG, "unregisterAllListeners error !", e);
        }
    }

    public int registerVdfsKillListener(IVdfsSelfKillListener selfKillListener) {
        VdfsKillListenerImpl mSelfKillListenerImpl;
        if (selfKillListener == null) {
            throw new IllegalArgumentException();
        }
        if (selfKillListener == this.mDefaultSelfKillListener) {
            Log.d("v_dfs_sdk".concat(TAG), "register default selfKillListener");
        } else {
            // Withdraws the default listener first; if it is not in the map this returns -1 and
            // nothing changes.
            unregisterVdfsKillListener(this.mDefaultSelfKillListener);
            Log.d("v_dfs_sdk".concat(TAG), "register user selfKillListener");
        }

        // Registering the same listener again reuses its wrapper, so each listener has one
        // wrapper; registering L twice leaves one entry and sends the same wrapper to the remote
        // side twice.
        if (!this.mSelfKillListeners.containsValue(selfKillListener)) {
            mSelfKillListenerImpl = new VdfsKillListenerImpl();
            this.mSelfKillListeners.put(mSelfKillListenerImpl, selfKillListener);
        } else {
            mSelfKillListenerImpl = MapReverseLookup.getKeyByValue(this.mSelfKillListeners, selfKillListener);
        }

        try {
            if (this.mSelfKillManagerStub != null && mSelfKillListenerImpl != null) {
                // Returns the remote result, or -1 when the proxy is null or the call fails; the
                // map entry stays either way.
                return this.mSelfKillManagerStub.registerVdfsKillListener(mSelfKillListenerImpl);
            }
        } catch (RemoteException | RuntimeException e) {
            DdsLogger.errorWithCause(TAG, "registerVdfsKillListener error !", e);
        }
        return -1;
    }

    public int unregisterVdfsKillListener(IVdfsSelfKillListener selfKillListener) {
        VdfsKillListenerImpl mSelfKillListenerImpl;
        if (selfKillListener == null) {
            throw new IllegalArgumentException();
        }
        if (selfKillListener == this.mDefaultSelfKillListener) {
            Log.d("v_dfs_sdk".concat(TAG), "unregister default selfKillListener");
        } else {
            Log.d("v_dfs_sdk".concat(TAG), "unregister user selfKillListener");
        }
        // The entry is removed before the remote call, so even if that call fails the wrapper's
        // callbacks no longer find a listener; an unknown listener returns -1.
        if (this.mSelfKillListeners.containsValue(selfKillListener) && (mSelfKillListenerImpl = MapReverseLookup.getKeyByValue(this.mSelfKillListeners, selfKillListener)) != null) {
            this.mSelfKillListeners.remove(mSelfKillListenerImpl);
            try {
                if (this.mSelfKillManagerStub != null) {
                    return this.mSelfKillManagerStub.unregisterVdfsKillListener(mSelfKillListenerImpl);
                }
            } catch (RemoteException | RuntimeException e) {
                DdsLogger.errorWithCause(TAG, "unregisterVdfsKillListener error !", e);
            }
        }
        return -1;
    }

    /**
     * One instance per caller listener; the instance itself is the map key used to find its
     * listener.
     */
    public class VdfsKillListenerImpl extends VdfsKillListener.Stub {

        private VdfsKillListenerImpl() {
        }

        @Override
        public int onVdfsKill(int businessId) {
            Log.d("v_dfs_sdk".concat(TAG), "SelfKillListenerImpl onKillSelf");
            CoWorkClient.getInstance().checkManagerCallback();
            try {
                if (VdfsSelfKillManager.this.mSelfKillListeners != null) {
                    // If the listener was unregistered meanwhile, this is null and 0 is returned.
                    IVdfsSelfKillListener iVdfsSelfKillListener = VdfsSelfKillManager.this.mSelfKillListeners.get(this);
                    if (iVdfsSelfKillListener != null) {
                        Log.d("v_dfs_sdk".concat(TAG), "SelfKillListenerImpl onKillSelf_2");
                        // The listener's result is passed back unchanged, zero or not.
                        int onSelfKill = iVdfsSelfKillListener.onVdfsKill(businessId);
                        if (onSelfKill != 0) {
                            return onSelfKill;
                        }
                        return 0;
                    }
                    return 0;
                }
                return 0;
            } catch (Exception e) {
                // Exceptions from the listener are logged and reported as 0 instead of reaching
                // the remote caller.
                DdsLogger.errorWithCause(TAG, "onVdfsKill error !", e);
                return 0;
            }
        }

        @Override
        public void onVdfsKillImmediately() {
            Log.d("v_dfs_sdk".concat(TAG), "SelfKillListenerImpl onVdfsKillImmediately");
            CoWorkClient.getInstance().checkManagerCallback();
            try {
                if (VdfsSelfKillManager.this.mSelfKillListeners != null) {
                    IVdfsSelfKillListener iVdfsSelfKillListener = VdfsSelfKillManager.this.mSelfKillListeners.get(this);
                    if (iVdfsSelfKillListener != null) {
                        Log.d("v_dfs_sdk".concat(TAG), "SelfKillListenerImpl callback onVdfsKillImmediately");
                        // The disconnects run only after a listener was found and its callback
                        // returned.
                        iVdfsSelfKillListener.onVdfsKillImmediately();
                        Log.d("v_dfs_sdk".concat(TAG), "SelfKillListenerImpl callback onVdfsKillImmediately finish，next unbind");
                        CoWorkKit.getInstance().disConnectService();
                        CoWorkClient.getInstance().disconnectServiceInternal();
                    }
                }
            } catch (Exception e) {
                DdsLogger.errorWithCause(TAG, "onVdfsKill error !", e);
            }
        }
    }

}
