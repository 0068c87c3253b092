package com.vivo.aisdk.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.vivo.aisdk.support.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the AI SDK's service connection: binds the AI service (package and action), keeps
 * the requests sent before it is ready and matches results to requests by serial. On a device
 * without the service, isServeExist() is false and nothing is bound.
 */
public abstract class AbsConnection<T> implements ServiceConnection {
    protected final Keeper mKeeper = new Keeper();
    protected final PendingList<T> mPendingList = new PendingList<>();
    protected final AtomicBoolean isServiceReady = new AtomicBoolean(false);
    private final AtomicInteger serial = new AtomicInteger(0);
    private final Map<Integer, T> requests = new ConcurrentHashMap<>();
    private Context context;
    private String packageName;
    private String action;
    private boolean bound;

    public void init(Context context, String packageName, String action) {
        this.context = context;
        this.packageName = packageName;
        this.action = action;
    }

    protected abstract String getName();

    protected abstract int getReqServiceVersion();

    public synchronized void bindService() {
        if (bound || context == null || !mKeeper.isServeExist()) {
            return;
        }
        Intent intent = new Intent(action);
        intent.setPackage(packageName);
        try {
            bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            LogUtils.e(getName() + " bind failed " + e);
        }
    }

    public synchronized void unbindService() {
        if (bound && context != null) {
            context.unbindService(this);
        }
        bound = false;
        isServiceReady.set(false);
    }

    public void destroy() {
        try {
            onDestroy();
        } catch (Exception e) {
            LogUtils.e(getName() + " destroy " + e);
        }
    }

    protected void onDestroy() throws Exception {
        unbindService();
        mPendingList.clear();
        requests.clear();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        LogUtils.d(getName() + " connected");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        isServiceReady.set(false);
    }

    /**
     * The service is ready: the queued requests are sent.
     */
    protected void serviceReady() {
        isServiceReady.set(true);
        for (BaseCommand<T> command : mPendingList.takeAll()) {
            command.execute();
        }
    }

    protected int increaseSerial(T request) {
        int id = serial.incrementAndGet();
        requests.put(id, request);
        return id;
    }

    protected void increaseSerial(T request, int id) {
        requests.put(id, request);
    }

    protected T decreaseSerial(int id) {
        return requests.remove(id);
    }

    /**
     * Whether the AI service is on this device.
     */
    protected class Keeper {
        public boolean isServeExist() {
            if (context == null || action == null) {
                return false;
            }
            Intent intent = new Intent(action);
            intent.setPackage(packageName);
            return context.getPackageManager().resolveService(intent, 0) != null;
        }

        public boolean needConnect() {
            bindService();
            return bound;
        }
    }

    /**
     * Requests sent before the service was ready.
     */
    protected static class PendingList<T> {
        private final List<BaseCommand<T>> commands = new ArrayList<>();

        public synchronized void addPending(T request, BaseCommand<T> command) {
            commands.add(command);
        }

        synchronized List<BaseCommand<T>> takeAll() {
            List<BaseCommand<T>> all = new ArrayList<>(commands);
            commands.clear();
            return all;
        }

        synchronized void clear() {
            commands.clear();
        }
    }
}
