/*
 * Numbers each outgoing request, keeps its listener under that number, sends it as a type-0
 * channel message and routes the reply back by number. The pending map is where every outcome
 * meets. onResponse, the timeout and a failed send each remove the listener before calling it, so
 * whichever comes first delivers and the others find nothing. Timeouts fire on the main thread,
 * while arriving responses run on whatever thread calls onResponse.
 */
package rpcsender;

import android.os.Handler;
import android.os.Looper;

import com.vivo.health.deviceRpcSdk.ChannelManager;
import com.vivo.health.deviceRpcSdk.DeviceRpcManager;
import com.vivo.health.deviceRpcSdk.RpcMessage;
import com.vivo.health.deviceRpcSdk.data.Request;
import com.vivo.health.deviceRpcSdk.data.Response;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import rpcbase.Logger;

/**
 * Sends requests to the health app and hands each response to the listener of its request. A
 * request with no response within its timeout is answered with code -1.
 */
public final class RequestSender {
    private static final RequestSender INSTANCE = new RequestSender();

    /**
     * Starts at zero, so the first request gets sequence number 1.
     */
    private final AtomicLong mSeq = new AtomicLong();
    private final ConcurrentHashMap<Long, ResponseListener> mPending = new ConcurrentHashMap<>();
    private final Handler mTimeoutHandler = new Handler(Looper.getMainLooper());

    private RequestSender() {
    }

    public static RequestSender getInstance() {
        return INSTANCE;
    }

    public void send(Request request, ResponseListener listener) {
        final long seqId = mSeq.incrementAndGet();
        request.seqId = seqId;
        // The origin package is filled in only when the caller left it unset and the manager
        // already has a context.
        if (request.originPkgName == null && DeviceRpcManager.getInstance().getContext() != null) {
            request.originPkgName = DeviceRpcManager.getInstance().getPackageName();
        }
        if (listener != null) {
            // The listener is stored before sending so that a reply coming back at once still
            // finds it. The timeout runnable is not cancelled when a reply arrives; by then fail
            // finds no entry and does nothing.
            mPending.put(seqId, listener);
            mTimeoutHandler.postDelayed(() -> fail(seqId, request.action, -1, "timeout"), request.getTimeout());
        }
        RpcMessage message = new RpcMessage();
        message.seqId = seqId;
        message.action = request.action;
        message.modelVersion = request.modelVersion;
        message.data = request.data;
        message.pkgName = request.pkgName;
        message.originPkgName = request.originPkgName;
        // 0 marks a request; ResponseConverter marks responses with 1.
        message.messageType = 0;
        message.timeout = request.getTimeout();
        try {
            ChannelManager.Holder.INSTANCE.send(seqId, message);
        } catch (Exception e) {
            Logger.error("RequestSender send failed", e);
            // A send that throws is answered at once with code -2 and the exception message, which
            // becomes the text "null" when there is none.
            fail(seqId, request.action, -2, String.valueOf(e.getMessage()));
        }
    }

    /** Delivers a response that arrived on the channel to the listener waiting for it. */
    public void onResponse(Response response) {
        ResponseListener listener = mPending.remove(response.getSeqId());
        if (listener == null) {
            Logger.warn("RequestSender no listener for response " + response);
            return;
        }
        listener.onResponse(response);
    }

    private void fail(long seqId, String action, int code, String message) {
        ResponseListener listener = mPending.remove(seqId);
        if (listener != null) {
            listener.onResponse(new Response.Builder().seqId(seqId).build(action).code(code).data(message).build());
        }
    }
}
