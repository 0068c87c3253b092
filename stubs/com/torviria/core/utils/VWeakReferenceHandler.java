package com.torviria.core.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the widget SDK's weak-reference handler: a main-looper handler that passes each
 * message to its owner while the owner is still alive.
 */
public class VWeakReferenceHandler extends Handler {

    public interface IHandlerMessage {
        void processMessage(Message msg);
    }

    private final WeakReference<IHandlerMessage> owner;
    private final boolean dropWhenGone;

    private VWeakReferenceHandler(IHandlerMessage owner, boolean dropWhenGone) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<>(owner);
        this.dropWhenGone = dropWhenGone;
    }

    /**
     * @param mainLooper   kept for the callers' form; the handler always runs on the main looper
     * @param dropWhenGone clear pending messages once the owner is gone
     */
    public static VWeakReferenceHandler get(boolean mainLooper, boolean dropWhenGone, IHandlerMessage owner) {
        return new VWeakReferenceHandler(owner, dropWhenGone);
    }

    public boolean sendEmptyMsgDelayed(int what, long delayMillis, boolean replace) {
        if (replace) {
            removeMessages(what);
        }
        return sendEmptyMessageDelayed(what, delayMillis);
    }

    @Override
    public void handleMessage(Message msg) {
        IHandlerMessage target = owner.get();
        if (target != null) {
            target.processMessage(msg);
        } else if (dropWhenGone) {
            removeCallbacksAndMessages(null);
        }
    }
}
