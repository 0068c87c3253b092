/*
 * Singleton client that sends requests and notifications through ChannelCore and matches replies
 * to waiting callers. callSync runs on a pooled thread: it caches a WrapRequest under its seqId,
 * sends the data, and waits on the wrapper's lock for up to the request timeout. onReceiveData,
 * registered with ChannelCore in the constructor, finds the wrapper by the response's seqId,
 * stores the response and wakes the waiter. A failed send, a timeout or an exception becomes an
 * error Response; callAsync hands callSync's result to a callback, and notify sends without
 * waiting for a result.
 */
package com.vivo.vsync.sdk.channel.inner;

import com.vivo.vsync.sdk.Callback;
import com.vivo.vsync.sdk.ErrorCode;
import com.vivo.vsync.sdk.IClient;
import com.vivo.vsync.sdk.IDataReceiver;
import com.vivo.vsync.sdk.IResponseReceiver;
import com.vivo.vsync.sdk.LinkLogger;
import com.vivo.vsync.sdk.channel.ChannelCore;
import com.vivo.vsync.sdk.channel.WrapRequest;
import com.vivo.vsync.sdk.data.Notification;
import com.vivo.vsync.sdk.data.Request;
import com.vivo.vsync.sdk.data.Response;
import com.vivo.vsync.sdk.util.MessageUtil;
import com.vivo.vsync.sdk.util.SeqGeneratorUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 客户端实现
 *
 */
public class InnerClientImp implements IClient, IResponseReceiver, IDataReceiver {
    private static final String TAG = "InnerClientImp";
    /**
     * Cached pool: every pending callSync holds one thread for as long as it waits.
     */
    private ExecutorService mTaskExecutor = Executors.newCachedThreadPool();
    /**
     * One thread, so notifications are sent one at a time in the order notify was called.
     */
    private ExecutorService mSingleExecutor = Executors.newSingleThreadExecutor();
    /**
     * Calls still waiting for a reply, keyed by seq id; an entry goes when its reply arrives or
     * its wait ends.
     */
    private ConcurrentHashMap<String, WrapRequest> messageCache = new ConcurrentHashMap<>();

    /**
     * Registers this instance once as ChannelCore's response and data receiver; only the holder
     * class below calls this.
     */
    private InnerClientImp() {
        ChannelCore.getInstance().registerResponseReceiver(this);
        ChannelCore.getInstance().registerDataReceiver(this);
    }

    public static InnerClientImp getInstance() {
        return SingletonInstance.instance;
    }

    @Override
    public void callAsync(final Request request, final Callback callback) {

        // callSync assigns a new id as well, replacing this one before anything is sent.
        request.setSeqId(SeqGeneratorUtils.getInstance().genSeqId());
        LinkLogger.d(TAG, " callAsync:" + request);
        mTaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                LinkLogger.d(TAG, " callAsync call");
                Response response = callSync(request);
                // A null callback is allowed: the call still runs and its result is dropped.
                if (callback != null) {
                    LinkLogger.d(TAG, " callAsync onResponse:" + response);
                    callback.onResponse(response);
                }
            }
        });
    }

    @Override
    public Response callSync(final Request request) {
        request.setSeqId(SeqGeneratorUtils.getInstance().genSeqId());
        LinkLogger.d(TAG, " callSync:" + request);
        Future<Response> future = mTaskExecutor.submit(new Callable<Response>() {
            @Override
            public Response call() throws InterruptedException {
                WrapRequest wrapRequest = new WrapRequest();
                wrapRequest.wrapRequest(request);
                // Cached before sending, so a reply that arrives at once still finds its wrapper.
                messageCache.put(wrapRequest.seqId, wrapRequest);
                ErrorCode code = ChannelCore.getInstance().sendMsgData(request.getRemoteInfo(), MessageUtil.transferToProcessData(request));
                // On a failed send the failure code becomes the response right away and no wait
                // happens.
                if (code != ErrorCode.SUCCESS) {
                    wrapRequest.response = new Response.Builder()
                            .code(code.getCode())
                            .action(request.getAction())
                            .seqId(request.getSeqId())
                            .build();
                    synchronized (wrapRequest.getLock()) {
                        wrapRequest.getLock().notifyAll();
                    }
                } else {
                    synchronized (wrapRequest.getLock()) {
                        long timeout = request.getTimeout();
                        // If the reply has already been stored, the wait is skipped; a timeout of
                        // 0 waits with no limit, and a negative one makes wait throw, which ends
                        // as DEVICE_DATA_TIMEOUT below.
                        if (wrapRequest.response == null) {
                            wrapRequest.getLock().wait(timeout);
                        }
                    }
                }
                // Also removes the entry after a timeout, so a late reply hits the null branch in
                // onReceiveData.
                messageCache.remove(wrapRequest.seqId);
                return wrapRequest.response;
            }
        });
        Response response;
        synchronized (Thread.currentThread()) {
            try {
                // No timeout of its own here; the inner wait bounds it, and interruption or a task
                // failure maps to DEVICE_DATA_TIMEOUT.
                response = future.get();
            } catch (Exception e) {
                e.printStackTrace();
                response = MessageUtil.responseError(request, ErrorCode.DEVICE_DATA_TIMEOUT);
            }
        }
        // Null means the wait ran out with no reply.
        if (response == null) {
            LinkLogger.e(TAG, " callSync response == null:" + request.getSeqId());
            response = MessageUtil.responseError(request, ErrorCode.DEVICE_DATA_TIMEOUT);
        }
        return response;
    }

    @Override
    public void notify(final Notification notification) {
        notification.setSeqId(SeqGeneratorUtils.getInstance().genSeqId());
        LinkLogger.d(TAG, " notify:" + notification);
        mSingleExecutor.submit(new Runnable() {
            @Override
            public void run() {
                LinkLogger.d(TAG, " call");
                try {
                    // The returned ErrorCode is ignored and failures are only printed, so the
                    // caller gets no result.
                    ChannelCore.getInstance().sendMsgData(notification.getRemoteInfo(), MessageUtil.transferToProcessData(notification));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onReceiveData(Response response) {
        String seqId = response.getSeqId();
        LinkLogger.d(TAG, " onReceiveData seqId:" + seqId);
        WrapRequest wrapRequest = messageCache.get(seqId);
        // Unknown ids, replies that come after the timeout, and repeated replies all land here and
        // are dropped.
        if (wrapRequest == null) {
            LinkLogger.w(TAG, " onReceiveData wrapRequest = null");
            return;
        }

        // Removed first, so a second reply with the same id is dropped.
        messageCache.remove(seqId);
        wrapRequest.response = response;

        // notifyAll must run while holding the lock; it wakes the callSync thread waiting on it.
        synchronized (wrapRequest.getLock()) {
            LinkLogger.d(TAG, " cancel lock:" + wrapRequest.getLock());
            wrapRequest.getLock().notifyAll();
        }
    }

    @Override
    public void onReceiveNotification(Notification notification) {

    }

    @Override
    public void onReceiveRequest(Request request) {

    }

    /**
     * Sends on the calling thread and discards the returned ErrorCode.
     */
    public void sendResponse(Response response) {
        ChannelCore.getInstance().sendMsgData(response.getRemoteInfo(), MessageUtil.transferToProcessData(response));
    }

    /**
     * The instance is built the first time getInstance reads this holder, and the JVM's class
     * setup makes sure that happens only once.
     */
    public static class SingletonInstance {

        private static InnerClientImp instance = new InnerClientImp();

        private SingletonInstance() {
        }
    }
}
