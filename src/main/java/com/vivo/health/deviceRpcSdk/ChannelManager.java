/*
 * Binds the health app's channel service and sends this app's messages through it. The connected
 * channel is shared with ChannelCore through ChannelCore.Holder.INSTANCE.host. send either writes
 * straight to that channel or queues the message in mPending and starts a bind. onServiceConnected
 * sets host, then flushes mPending and replays ChannelCore's cache; start does a bind and a replay
 * as well. A disconnect clears host and mBinding, so the next send or start binds again.
 */
package com.vivo.health.deviceRpcSdk;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.vivo.health.deviceRpcSdk.data.Notification;

import java.util.ArrayList;
import java.util.List;

import ipc.IRpcChannel;
import rpcbase.Logger;
import rpclistener.RpcMessageListener;

/**
 * Client side of the device RPC channel: binds the health app's channel service and sends this
 * app's requests and responses through it. Messages sent before the bind completes wait and go
 * out once it is connected.
 */
public class ChannelManager {
    /** Action of the health app's channel service. */
    public static final String ACTION_CHANNEL_SERVICE = "com.vivo.health.deviceRpc.action.CHANNEL";

    /**
     * Must be set before start or send; bind returns without binding while it is null.
     */
    public Context context;
    /**
     * Read by notifyReceiver and by ReceiveDataTask; while it is null, broadcast notifications are
     * dropped and ReceiveDataTask caches messages in ChannelCore.cacheList.
     */
    public RpcMessageListener messageListener;

    /**
     * Messages sent while no channel was connected, in send order. Guarded by its own monitor,
     * which send also holds while it reads host.
     */
    private final List<RpcMessage> mPending = new ArrayList<>();
    /**
     * True from a successful bindService until onServiceDisconnected; it keeps bind from starting
     * a second bind while one is pending.
     */
    private boolean mBinding;

    /** Notifications the health app broadcasts with action_rpc_to_notify. */
    public BroadcastReceiver notifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("ChannelManager notifyReceiver " + intent.getAction());
            RpcMessageListener listener = messageListener;
            if (listener == null) {
                return;
            }
            // Each field comes from a string extra of the same name; a missing extra leaves that
            // field null.
            listener.onNotification(new Notification.Builder()
                    .action(intent.getStringExtra("action"))
                    .data(intent.getStringExtra("data"))
                    .pkgName(intent.getStringExtra("pkgName"))
                    .build());
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.info("ChannelManager onServiceConnected " + name);
            // Set before flushPending and replayCache, because both read host.
            ChannelCore.Holder.INSTANCE.host = IRpcChannel.Stub.asInterface(service);
            flushPending();
            ChannelCore.Holder.INSTANCE.replayCache();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.info("ChannelManager onServiceDisconnected " + name);
            ChannelCore.Holder.INSTANCE.host = null;
            // Clearing the flag lets the next send or start bind again.
            mBinding = false;
        }
    };

    /** Called once permission has passed: connects to the host and handles what was cached. */
    public void start() {
        Logger.debug("ChannelManager start");
        bind();
        // replayCache returns at once unless DeviceRpcManager reports that permission has passed.
        ChannelCore.Holder.INSTANCE.replayCache();
    }

    public void send(long id, RpcMessage message) throws RemoteException {
        Logger.debug("ChannelManager send " + id + " " + message);
        IRpcChannel host;
        // host is read and the message queued under the same lock that flushPending copies under.
        // A message therefore either sees the channel or is in the copy that flushPending takes
        // after host is set.
        synchronized (mPending) {
            host = ChannelCore.Holder.INSTANCE.host;
            if (host == null) {
                mPending.add(message);
            }
        }
        if (host != null) {
            host.processToServer(message);
            return;
        }
        // Starts a bind unless one is already pending; the queued message goes out from
        // onServiceConnected.
        bind();
    }

    private synchronized void bind() {
        // Nothing to do while a bind is pending, without a context, or with a channel already
        // connected.
        if (mBinding || context == null || ChannelCore.Holder.INSTANCE.host != null) {
            return;
        }
        Intent intent = new Intent(ACTION_CHANNEL_SERVICE);
        intent.setPackage(DeviceRpcManager.getHealthPackage());
        try {
            // bindService returns false when no matching service is found. mBinding then stays
            // false, as it does after a SecurityException, so a later call tries again.
            mBinding = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Logger.error("ChannelManager bind failed", e);
        }
        Logger.debug("ChannelManager bind " + mBinding);
    }

    private void flushPending() {
        List<RpcMessage> pending;
        synchronized (mPending) {
            pending = new ArrayList<>(mPending);
            mPending.clear();
        }
        // Read once for the whole batch.
        IRpcChannel host = ChannelCore.Holder.INSTANCE.host;
        for (RpcMessage message : pending) {
            try {
                host.processToServer(message);
            } catch (RemoteException e) {
                Logger.error("ChannelManager flush failed", e);
            }
        }
    }

    public static class Holder {
        public static final ChannelManager INSTANCE = new ChannelManager();
    }
}
