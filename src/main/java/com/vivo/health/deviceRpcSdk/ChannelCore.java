package com.vivo.health.deviceRpcSdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ipc.IRpcChannel;
import rpcbase.Logger;
import rpcutil.SignatureUtil;

/**
 * Server side of the device RPC channel: the messages DeviceRpcService receives are checked here
 * and handled one at a time on the executor. Messages that may not be handled yet (no permission,
 * no host) wait in cacheList until replayCache.
 */
public class ChannelCore {
    public Context context;
    /** The health app's channel, set while ChannelManager is bound to it. */
    public volatile IRpcChannel host;
    public final List<RpcMessage> cacheList = Collections.synchronizedList(new ArrayList<>());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public boolean isHealthPkgSignaturePass(String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        try {
            String signature = SignatureUtil.buildSignature(pkgName, context);
            boolean pass = signature != null && SignatureUtil.passportList.contains(signature);
            Logger.debug("ChannelCore isHealthPkgSignaturePass " + pkgName + ": " + pass);
            return pass;
        } catch (Exception e) {
            Logger.error("ChannelCore isHealthPkgSignaturePass " + pkgName, e);
            return false;
        }
    }

    /** Hands the cached messages to the executor again, once permission has passed. */
    public void replayCache() {
        if (!DeviceRpcManager.getInstance().isPermissionPassed()) {
            return;
        }
        List<RpcMessage> cached;
        synchronized (cacheList) {
            cached = new ArrayList<>(cacheList);
            cacheList.clear();
        }
        for (RpcMessage message : cached) {
            executor.submit(new ReceiveDataTask(this, message));
        }
    }

    public static class Holder {
        public static final ChannelCore INSTANCE = new ChannelCore();
    }
}
