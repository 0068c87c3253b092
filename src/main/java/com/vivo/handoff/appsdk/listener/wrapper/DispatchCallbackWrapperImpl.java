/*
 * Runs the SDK's outgoing callbacks on one background thread. Binder-side callbacks call onMsg or
 * onDockStatusListener; each posts a task to that thread, which then calls every registered
 * listener in the order they were added. The thread is created on first use and shared by both
 * listener lists. Listeners may be added or removed from any thread.
 */
package com.vivo.handoff.appsdk.listener.wrapper;

import android.os.Handler;
import android.os.HandlerThread;

import com.vivo.handoff.service.aidl.HandoffMsg;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The hand-off SDK's callback thread, and the listeners that get the service's messages and the
 * status of dock (hand-off) requests on it.
 */
public final class DispatchCallbackWrapperImpl {
    private static final DispatchCallbackWrapperImpl INSTANCE = new DispatchCallbackWrapperImpl();

    /** Status of a hand-off request sent with a sequence number. */
    public interface DockStatusListener {
        void onDockStatus(String deviceId, int sequence, int code, String dockFeedback);
    }

    /** A message the hand-off service delivered. */
    public interface MsgListener {
        void onMsg(int type, String json, HandoffMsg msg);
    }

    /**
     * Copy-on-write lists, so the dispatch thread iterates over a snapshot while other threads add
     * or remove. A listener removed mid-dispatch may still get that one call.
     */
    private final List<DockStatusListener> mDockStatusListeners = new CopyOnWriteArrayList<>();
    private final List<MsgListener> mMsgListeners = new CopyOnWriteArrayList<>();
    private Handler mHandler;

    private DispatchCallbackWrapperImpl() {
    }

    public static DispatchCallbackWrapperImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Lazily starts a single HandlerThread named HandOffDispatch. synchronized, so two first calls
     * racing still create only one thread.
     */
    public synchronized Handler getHandler() {
        if (mHandler == null) {
            HandlerThread thread = new HandlerThread("HandOffDispatch");
            thread.start();
            mHandler = new Handler(thread.getLooper());
        }
        return mHandler;
    }

    public void addDockStatusListener(DockStatusListener listener) {
        // Null listeners and ones already present are skipped, so adding the same listener twice
        // still gives one call per event.
        if (listener != null && !mDockStatusListeners.contains(listener)) {
            mDockStatusListeners.add(listener);
        }
    }

    public void removeDockStatusListener(DockStatusListener listener) {
        mDockStatusListeners.remove(listener);
    }

    public void addMsgListener(MsgListener listener) {
        if (listener != null && !mMsgListeners.contains(listener)) {
            mMsgListeners.add(listener);
        }
    }

    public void removeMsgListener(MsgListener listener) {
        mMsgListeners.remove(listener);
    }

    /**
     * Returns as soon as the task is posted; listeners run later on the dispatch thread, never on
     * the caller's thread.
     */
    public void onDockStatusListener(String deviceId, int sequence, int code, String dockFeedback) {
        getHandler().post(() -> {
            for (DockStatusListener listener : mDockStatusListeners) {
                listener.onDockStatus(deviceId, sequence, code, dockFeedback);
            }
        });
    }

    /**
     * Every listener gets the same HandoffMsg object, so a listener that changes it changes what
     * later listeners see.
     */
    public void onMsg(int type, String json, HandoffMsg msg) {
        getHandler().post(() -> {
            for (MsgListener listener : mMsgListeners) {
                listener.onMsg(type, json, msg);
            }
        });
    }
}
