package com.evmerel.cloud.aidl;

import com.evmerel.cloud.aidl.contract.ClientCallback;
import com.evmerel.cloud.aidl.contract.MethodHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the cloud SDK's registry of one process's multi-function link: the method handlers
 * of the client side (callbacks) and of the service side (pending callbacks), the other side's
 * interface once it registered, and the listener told when the link is made.
 */
public class MultiFunctionAidlUtil {
    private static final MultiFunctionAidlUtil INSTANCE = new MultiFunctionAidlUtil();

    private final List<MethodHandler> callbacks = new CopyOnWriteArrayList<>();
    private final List<MethodHandler> pendingCallbacks = new CopyOnWriteArrayList<>();
    private volatile MultiFunctionAidl multiFunctionAidl;
    private volatile ClientCallback syncController;
    private volatile boolean bindSuccess;

    public static MultiFunctionAidlUtil getInstance() {
        return INSTANCE;
    }

    /** A handler of a kind already held is not added twice. */
    public void addCallback(MethodHandler handler) {
        add(callbacks, handler);
    }

    public List<MethodHandler> getCallbacks() {
        return callbacks;
    }

    public void addPendingCallback(MethodHandler handler) {
        add(pendingCallbacks, handler);
    }

    public List<MethodHandler> getPendingCallbacks() {
        return pendingCallbacks;
    }

    private static void add(List<MethodHandler> list, MethodHandler handler) {
        for (MethodHandler held : list) {
            if (held.getClass() == handler.getClass()) {
                return;
            }
        }
        list.add(handler);
    }

    public MultiFunctionAidl getMultiFunctionAidl() {
        return multiFunctionAidl;
    }

    public void setMultiFunctionAidl(MultiFunctionAidl aidl) {
        multiFunctionAidl = aidl;
    }

    /** The link is gone: the other side's interface is dropped. */
    public void clearMultiFunctionAidl() {
        multiFunctionAidl = null;
        bindSuccess = false;
    }

    public ClientCallback getSyncController() {
        return syncController;
    }

    public void setSyncController(ClientCallback callback) {
        syncController = callback;
    }

    public void setBindSuccess(boolean success) {
        bindSuccess = success;
    }
}
