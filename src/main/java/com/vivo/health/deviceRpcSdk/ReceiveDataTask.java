/*
 * Routes one received message. ChannelCore.replayCache submits these tasks to ChannelCore's
 * single-thread executor, so replayed messages are handled one at a time in cache order. The
 * checks run in a fixed order: responses by messageType first, whoever sent them; then
 * registrations from any package other than the health package; everything else needs the
 * listener. A message that cannot go on yet is added to ChannelCore.cacheList, which replayCache
 * resubmits.
 */
package com.vivo.health.deviceRpcSdk;

import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.health.deviceRpcSdk.data.Notification;
import com.vivo.health.deviceRpcSdk.data.Request;

import ipc.IRpcChannel;
import rpcbase.Logger;
import rpclistener.RpcMessageListener;
import rpcsender.RequestSender;
import rpcutil.ResponseConverter;

/**
 * Handles one received message: a response goes to the request waiting for it, a third app's
 * registration goes on to the health host, and requests and notifications go to the listener the
 * app set through DeviceRpcManager.setMessageListener.
 */
public class ReceiveDataTask implements Runnable {
    private final ChannelCore mCore;
    private final RpcMessage mMessage;

    public ReceiveDataTask(ChannelCore core, RpcMessage message) {
        mCore = core;
        mMessage = message;
    }

    @Override
    public void run() {
        RpcMessage message = mMessage;
        Logger.debug("ReceiveDataTask run " + message);
        // Type 1 is a response. It is checked before the sender and the listener, so a response is
        // never cached.
        if (message.messageType == 1) {
            RequestSender.getInstance().onResponse(ResponseConverter.toResponse(message));
            return;
        }
        // TextUtils.equals treats null as a value, so a message with a null pkgName counts as not
        // coming from the health package.
        if (!TextUtils.equals(message.pkgName, DeviceRpcManager.getHealthPackage())
                && TextUtils.equals(message.action, "ACTION_THIRD_REGIST")) {
            IRpcChannel host = mCore.host;
            // No channel to the health app yet. The message waits in cacheList, and
            // onServiceConnected's replayCache submits it again.
            if (host == null) {
                mCore.cacheList.add(message);
                return;
            }
            try {
                host.processToServer(message);
            } catch (RemoteException e) {
                Logger.error("ReceiveDataTask forward to host failed", e);
            }
            return;
        }
        RpcMessageListener listener = ChannelManager.Holder.INSTANCE.messageListener;
        if (listener == null) {
            // Kept in cacheList for a later replayCache.
            Logger.warn("ReceiveDataTask no message listener yet, cache " + message.action);
            mCore.cacheList.add(message);
            return;
        }
        // Type 2 becomes a Notification without a timeout. Any other type, 0 included, becomes a
        // Request that carries the timeout.
        if (message.messageType == 2) {
            listener.onNotification(new Notification.Builder().action(message.action).data(message.data)
                    .pkgName(message.pkgName).originPkgName(message.originPkgName).seqId(message.seqId)
                    .modelVersion(message.modelVersion).build());
        } else {
            listener.onRequest(new Request.Builder().action(message.action).data(message.data)
                    .pkgName(message.pkgName).originPkgName(message.originPkgName).seqId(message.seqId)
                    .modelVersion(message.modelVersion).timeout(message.timeout).build());
        }
    }
}
