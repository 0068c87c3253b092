/*
 * A bound Android service that gives other apps a binder through which they push RpcMessage
 * objects into the shared ChannelCore singleton. onCreate stores the application context in
 * ChannelCore, and the binder later reads the local package name from it. Each incoming message is
 * checked first: the IPC caller's UID must own the message's package, and a signature check must
 * pass. Accepted messages are either submitted to ChannelCore's executor as a ReceiveDataTask or
 * added to its cacheList, depending on the host, the permission state and the action.
 */
package com.vivo.health.deviceRpcSdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.vivo.health.deviceRpcSdk.ChannelCore;
import com.vivo.health.deviceRpcSdk.DeviceRpcManager;
import com.vivo.health.deviceRpcSdk.ReceiveDataTask;
import com.vivo.health.deviceRpcSdk.RpcMessage;

import ipc.IRpcChannel;
import rpcbase.Logger;

public class DeviceRpcService extends Service {

    public IRpcChannel.Stub rpcStub = new IRpcChannel.Stub() {
        @Override
        public void processToServer(RpcMessage message) {
            Logger.info("ProcessToServer receive data:" + message);
            ChannelCore channelCore = ChannelCore.Holder.INSTANCE;
            Logger.verbose("ChannelCore onReceiveData data:" + message);
            String log;
            if (message != null) {
                // If the message claims the health package, that package's signature is checked.
                // For any other sender, the local app's own package is checked instead.
                if (TextUtils.equals(message.pkgName, DeviceRpcManager.getHealthPackage())) {
                    if (!isCallingPackage(message.pkgName)
                            || !channelCore.isHealthPkgSignaturePass(message.pkgName)) {
                        log = "ChannelCore onReceiveData origin isHealthPkgSignaturePass false, return";
                        Logger.warn(log);
                        return;
                    }
                } else if (!isCallingPackage(message.pkgName)
                        || !channelCore.isHealthPkgSignaturePass(channelCore.context.getPackageName())) {
                    log = "ChannelCore onReceiveData local isHealthPkgSignaturePass false, return";
                    Logger.warn(log);
                    return;
                }
                StringBuilder builder;
                String prefix;
                // Third-party registrations arriving before a host is set are cached.
                if (!TextUtils.equals(message.pkgName, DeviceRpcManager.getHealthPackage())
                        && TextUtils.equals(message.action, "ACTION_THIRD_REGIST")
                        && channelCore.host == null) {
                    channelCore.cacheList.add(message);
                    builder = new StringBuilder();
                    prefix = "ChannelManager onReceiveData data host and cache size:";
                } else {
                    // Reached when a host exists, the sender is the health package, or the action
                    // is not a third-party registration. Registrations are dispatched even without
                    // permission, and everything else is cached.
                    if (DeviceRpcManager.getInstance().isPermissionPassed()
                            || TextUtils.equals(message.action, "ACTION_THIRD_REGIST")) {
                        // Returns right away, so the cache-size log below runs only for messages
                        // that were cached.
                        channelCore.executor.submit(new ReceiveDataTask(channelCore, message));
                        return;
                    }
                    channelCore.cacheList.add(message);
                    builder = new StringBuilder();
                    prefix = "ChannelCore onReceiveData permission reject cache size:";
                }
                Logger.verbose(builder.append(prefix).append(channelCore.cacheList.size()).toString());
                return;
            }
            log = "ChannelCore onReceiveData data null return!!!";
            Logger.warn(log);
        }
    };

    private boolean isCallingPackage(String pkgName) {
        // getCallingUid identifies the app on the other end of this binder call. Several packages
        // can share one UID, so a match on any of them is accepted.
        String[] packages = getPackageManager().getPackagesForUid(Binder.getCallingUid());
        // A UID with no packages counts as a mismatch, which makes processToServer drop the
        // message.
        if (packages == null) {
            return false;
        }
        for (String pkg : packages) {
            if (TextUtils.equals(pkg, pkgName)) {
                return true;
            }
        }
        return false;
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        Logger.debug("DeviceRpcService,onBind");
        return rpcStub;
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        Logger.info("DeviceRpcService onCreate");
        // Must be set before processToServer runs, because the non-health branch reads
        // context.getPackageName(). Android calls onCreate before onBind hands out the stub.
        ChannelCore.Holder.INSTANCE.context = getApplicationContext();
    }
}
