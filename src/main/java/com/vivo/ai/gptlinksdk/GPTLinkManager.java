/*
 * Process-wide entry point that routes a named function call either to a local handler or to a
 * remote service. call sends _report and _decision_center straight to their fixed services and
 * then offers the id to an optional LocalHandler. Otherwise it asks the link manager to preprocess
 * the id and name, tries the optional connection cache, and on a miss locates the hosting service
 * and calls it with a wrapping GptLinkCallback. blockingCall turns the asynchronous callback into
 * a synchronous result using a latch and a timeout. The instance also fans lifecycle events out to
 * registered listeners.
 */
package com.vivo.ai.gptlinksdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class GPTLinkManager implements GptLinkLifecycleCallbacks {

/**
 * Double-checked singleton; volatile makes the fully constructed instance visible to other
 * threads.
 */
@SuppressLint("StaticFieldLeak")
private static volatile GPTLinkManager INSTANCE;
private static final String TAG = "GPTLinkManager";

public static Bundle blockingCall(GPTLinkManager manager, String findName, String name, Bundle params)
        throws RemoteException {
    return blockingCall(manager, findName, name, params, DEFAULT_BLOCK_MILLIS);
}

/**
 * Waits on a one-count latch that the first onResult opens, even when is2finished is false, and
 * returns that result's bundle. If no result arrives within blockMillis it throws
 * IllegalStateException; an interrupt is rethrown wrapped in RuntimeException.
 */
public static Bundle blockingCall(GPTLinkManager manager, String findName, String name, Bundle params,
                                  long blockMillis) throws RemoteException {
    final AtomicReference<Bundle> ret = new AtomicReference<>();
    final CountDownLatch latch = new CountDownLatch(1);
    manager.call(findName, name, params, new IGptLinkCallback.Stub() {
        @Override
        public void destroy() throws RemoteException {
        }

        @Override
        public void onResult(IGptLinkRequest request, boolean is2finished, Bundle result) {
            ret.set(result);
            latch.countDown();
        }
    });
    try {
        if (!latch.await(blockMillis, TimeUnit.MILLISECONDS)) {
            throw new IllegalStateException("blockingCall timeout");
        }
    } catch (InterruptedException e) {
        throw new RuntimeException(e);
    }
    return ret.get();
}

/**
 * 3 * 1000 = 3000 ms, used when no timeout is given.
 */
static final long DEFAULT_BLOCK_MILLIS = 3 * 1000;

// --- non-static:

private final Context mContext;

/**
 * Fixed connections, made once in the constructor, for the report, decision, preprocess and locate
 * calls.
 */
private final RemoteInfo mRemoteLinkManagerService;
private final RemoteInfo mRemoteDecisionService;

private IConnectionCache mConnCache;
private LocalHandler mLocalHandler;

private GPTLinkManager(Context context) {
    mContext = context;
    mRemoteLinkManagerService = new RemoteInfo(context, Const.ADDR_LINKMANAGER);
    mRemoteDecisionService = new RemoteInfo(context, Const.ADDR_GPT_DECISION);
}


/**
 * The first caller's context is kept in the static instance; later calls ignore their argument.
 */
public static GPTLinkManager getInstance(Context context) {
    if (INSTANCE == null) {
        synchronized (GPTLinkManager.class) {
            if (INSTANCE == null) {
                INSTANCE = new GPTLinkManager(context);
            }
        }
    }
    return INSTANCE;
}

/**
 * 执行主要的call逻辑
 *
 * @param findName 要查找的Function的name
 * @param name     该Function的name
 * @param params   参数bundle
 * @param callback 结果回调
 */
public IGptLinkRequest call(String findName, String name, Bundle params, IGptLinkCallback callback)
        throws RemoteException {
    if (TextUtils.isEmpty(findName)) {
        throw new IllegalArgumentException("funcId is empty!");
    }

    // 首先尝试上报过程
    if (Const.FUNC_LINKMANAGER_REPORT.equals(findName)) {
        // Report calls pass a null callback, so any callback the caller gives is dropped.
        return mRemoteLinkManagerService.call(Const.FUNC_LINKMANAGER_REPORT, name, params, null);
    }

    if (Const.FUNC_LINKMANAGER_DECISION_CENTER.equals(findName)) {
        // Decision-center calls skip local handling and preprocessing and keep the caller's
        // callback.
        return mRemoteDecisionService.call(Const.FUNC_LINKMANAGER_DECISION_CENTER, name, params, callback);
    }

    // 判断是否需要进行本地处理
    LocalHandler localHandler = null;
    // The lock covers only reading mLocalHandler and asking willHandle; onLocalCall runs outside
    // it, so a slow handler does not block the setters.
    synchronized (this) {
        if (mLocalHandler != null && mLocalHandler.willHandle(findName)) {
            localHandler = mLocalHandler;
        }
    }
    if (localHandler != null) {
        return localHandler.onLocalCall(findName, name, params, callback);
    }

    // 执行远程调用之前的前处理
    LogUtils.d(TAG, "call funcId=" + findName);
    // These defaults keep the caller's name and id if preprocessing throws or returns null.
    String resName = name;
    String finalFunc = findName;
    try {
        Bundle reqPreProcessor = new Bundle(1);
        reqPreProcessor.putString(Const.KEY_PPFUNC, findName);
        // Any failure here, including a throw from the blocking call, is only logged, and the call
        // goes on with the current values.
        Bundle preProcessorRes = mRemoteLinkManagerService.blockingCall(Const.FUNC_LINKMANAGER_PREPROCESS, name,
                reqPreProcessor);
        LogUtils.d(TAG, "call " + findName + " ppResult=" + preProcessorRes);
        // A non-null reply replaces both values: a reply without ppfunc leaves finalFunc null and
        // trips the check below, and one without ppmsg passes a null name on.
        if (preProcessorRes != null) {
            resName = preProcessorRes.getString(Const.KEY_PPMSG);
            finalFunc = preProcessorRes.getString(Const.KEY_PPFUNC);
        }
    } catch (Throwable t) {
        LogUtils.e(TAG, "preprocess error: ", t);
    }

    if (TextUtils.isEmpty(finalFunc)) {
        throw new IllegalStateException("empty finalFunc");
    }

    IConnectionCache cache = mConnCache;

    if (cache != null) {
        // A cache hit skips the locate round trip and the callback wrapper; the id sent is the
        // FuncAddr's own name, not finalFunc.
        FuncAddr funcAddr = cache.getCachedFunction(finalFunc);
        if (funcAddr != null) {
            return funcAddr.call(resName, params, callback);
        }
    }

    // Bundle.getInt returns 0 for a missing key, which equals RET_SUCCESS, so a reply without
    // retCode passes or fails on remoteId alone.
    Bundle locateRes = mRemoteLinkManagerService.blockingCall(Const.FUNC_LINKMANAGER_LOCATE, finalFunc, null);
    String remoteId = locateRes.getString(Const.KEY_REMOTEID);
    if (locateRes.getInt(Const.KEY_RETCODE) != Const.RET_SUCCESS || TextUtils.isEmpty(remoteId)) {
        throw new IllegalStateException("LinkManagerService cannot locate remote for func=" + finalFunc);
    }

    RemoteInfo remoteInfo;
    boolean singleUseRemoteInfo;
    // With a cache, the remote is registered and reused across calls; without one, a fresh
    // RemoteInfo is built and the single-use flag is handed to GptLinkCallback.
    IConnectionCache currentCache = mConnCache;
    if (currentCache != null) {
        currentCache.cacheRemote(remoteId);
        remoteInfo = currentCache.getCachedRemote(remoteId);
        singleUseRemoteInfo = false;
    } else {
        remoteInfo = new RemoteInfo(mContext, remoteId);
        singleUseRemoteInfo = true;
    }
    // Only the cache path can reach this, when getCachedRemote finds nothing right after
    // cacheRemote.
    if (remoteInfo == null) {
        throw new IllegalStateException("LinkManagerService cannot locate remote: " + remoteId);
    }

    // The callsite falls back to skill both when params is null and when it has no _callsite
    // entry.
    String callsite = Const.CALLSITE_SKILL;
    if (params != null) {
        callsite = params.getString(Const.KEY_CALLSITE, Const.CALLSITE_SKILL);
    }
    // callback包装一下
    return remoteInfo.call(finalFunc, resName, params,
            new GptLinkCallback(this, finalFunc, callback, remoteInfo, singleUseRemoteInfo, callsite));
}

public Context getContext() {
    return mContext;
}

/**
 * Each lifecycle method forwards to every callback in registration order. The list is
 * copy-on-write, so each loop runs over a snapshot without the lock.
 */
@Override
public void onConfigurationChanged(Configuration newConfig) {

    for (GptLinkLifecycleCallbacks callback : mLifeCycleCallbacks) {
        callback.onConfigurationChanged(newConfig);
    }
}

@Override
public void onCreate(Bundle savedInstanceState) {

    for (GptLinkLifecycleCallbacks callback : mLifeCycleCallbacks) {
        callback.onCreate(savedInstanceState);
    }
}

@Override
public void onDestroy() {

    for (GptLinkLifecycleCallbacks callback : mLifeCycleCallbacks) {
        callback.onDestroy();
    }
}

@Override
public void onLowMemory() {

    for (GptLinkLifecycleCallbacks callback : mLifeCycleCallbacks) {
        callback.onLowMemory();
    }
}

@Override
public void onPause() {

    for (GptLinkLifecycleCallbacks callback : mLifeCycleCallbacks) {
        callback.onPause();
    }
}

@Override
public void onResume() {

    for (GptLinkLifecycleCallbacks callback : mLifeCycleCallbacks) {
        callback.onResume();
    }
}

@Override
public void onStart() {

    for (GptLinkLifecycleCallbacks callback : mLifeCycleCallbacks) {
        callback.onStart();
    }
}

@Override
public void onStop() {

    for (GptLinkLifecycleCallbacks callback : mLifeCycleCallbacks) {
        callback.onStop();
    }
}

@Override
public void onTrimMemory(int level) {

    for (GptLinkLifecycleCallbacks callback : mLifeCycleCallbacks) {
        callback.onTrimMemory(level);
    }
}

/**
 * Registering a callback that is already present returns true without adding it; the lock keeps
 * contains-then-add atomic, so concurrent registrations cannot add duplicates.
 */
public boolean registerLifecycleCallbacks(GptLinkLifecycleCallbacks callback) {
    synchronized (this) {
        if (this.mLifeCycleCallbacks.contains(callback)) {
            return true;
        }
        return mLifeCycleCallbacks.add(callback);
    }
}

/**
 * Passing null turns caching off, and each remote call then builds a single-use RemoteInfo.
 */
public synchronized void setConnectionCache(IConnectionCache connCache) {
    mConnCache = connCache;
}

/**
 * Null disables local handling, so every id other than report and decision then goes through
 * preprocessing.
 */
public synchronized void setLocalHandler(LocalHandler localHandler) {
    mLocalHandler = localHandler;
}

public boolean unregisterLifecycleCallbacks(GptLinkLifecycleCallbacks callback) {
    synchronized (this) {
        return mLifeCycleCallbacks.remove(callback);
    }
}

/**
 * Although declared last, this is initialized before the constructor body runs, so it is set
 * before any lifecycle method can use it.
 */
private final List<GptLinkLifecycleCallbacks> mLifeCycleCallbacks = new CopyOnWriteArrayList<>();
}
