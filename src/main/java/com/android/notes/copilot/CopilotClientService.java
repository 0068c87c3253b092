/*
 * Bound service that accepts assistant requests over a binder, turns each call's bundle into a
 * CopilotClientRequest and runs it on a handler. onBind creates the background HandlerThread, and
 * it must run before any call that is not routed to the main thread; onUnbind quits that thread.
 * Every call returns the same request stub, whose cancel and inform do nothing.
 */
package com.android.notes.copilot;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.notes.utils.BundleUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ReferrerTracker;
import com.vivo.ai.gptlinksdk.IGptLinkCallback;
import com.vivo.ai.gptlinksdk.IGptLinkRequest;
import com.vivo.ai.gptlinksdk.IGptLinkService;
import com.vivo.ai.gptlinksdk.client.AbstractCopilotClientService;

import copilot.CopilotClientRequest;

public class CopilotClientService extends AbstractCopilotClientService {
    /**
     * Assigned in onBind and null until then, so worker-routed requests depend on binding having
     * happened first.
     */
    private Handler workHandler;
    private HandlerThread workThread;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * One shared instance, returned to every caller and also stored on each built request.
     */
    private IGptLinkRequest requestStub = new IGptLinkRequest.Stub() {
        @Override
        public void cancel(String requestId) {

        }

        @Override
        public void inform(boolean skipCopilot, Bundle bundle) {

        }
    };
    private final IBinder serviceBinder = new IGptLinkService.Stub() {
        @Override
        public IGptLinkRequest call(String authId, String action, Bundle params, IGptLinkCallback callback) {
            // This runs on a binder thread, so here the request is only built and queued; it
            // executes later on the chosen handler.
            CopilotClientRequest request = buildRequest(authId, action, params, callback);
            dispatchRequest(request);
            return requestStub;
        }
    };

    private void dispatchRequest(CopilotClientRequest request) {
        LogUtils2.i("NoteCopilotClientService", "CopilotClientRequest>>>>>>" + request);
        Handler handler;
        // Input-data requests go to the main looper; every other action goes to the COPILOT worker
        // thread, which exists only between onBind and onUnbind.
        if ("requestInputNoteData".equals(request.getRequestType())) {
            handler = mainHandler;
        } else {
            handler = workHandler;
        }
        // This overload makes the request the message's callback, so the handler runs it directly;
        // obj also carries the request's token.
        Message msg = Message.obtain(handler, request);
        msg.obj = request.getMessageToken();
        handler.sendMessage(msg);
    }

    private CopilotClientRequest buildRequest(String requester, String action, Bundle params, IGptLinkCallback callback) {
        CopilotClientRequest request = new CopilotClientRequest();
        // Each missing key defaults to null. The binder caller's authId becomes the requester, and
        // the action string becomes the request type used for routing.
        String requestId = BundleUtils.getString(params, "requestId", null);
        String packageName = BundleUtils.getString(params, "packageName", null);
        String gptText = BundleUtils.getString(params, "gptText", null);
        String title = BundleUtils.getString(params, "title", null);
        String id = BundleUtils.getString(params, "id", null);
        String guid = BundleUtils.getString(params, "guid", null);
        String createTime = BundleUtils.getString(params, "createTime", null);

        request.setRequestType(action);
        request.setRequestId(requestId);
        request.setPackageName(packageName);
        request.setGptText(gptText);
        request.setTitle(title);
        request.setCallback(callback);
        request.setRequester(requester);
        request.setGuid(guid);
        request.setNoteId(id);
        request.setCreateTime(createTime);
        request.setGptLinkRequest(requestStub);
        return request;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The launch source falls back to the default package both when the extra is absent and
        // when it is present but empty.
        String comeFrom = BundleUtils.getStringExtra(intent, "come_from", "com.vivo.ai.copilot");
        if (TextUtils.isEmpty(comeFrom)) {
            comeFrom = "com.vivo.ai.copilot";
        }
        ReferrerTracker.recordLaunchSource(this, intent, comeFrom);
        // A new worker thread is started on every bind.
        workThread = new HandlerThread("COPILOT");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
        return serviceBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (workThread != null) {
            // quitSafely lets already-due messages run before the looper stops; after that,
            // sendMessage to workHandler no longer delivers.
            workThread.quitSafely();
        }
        return super.onUnbind(intent);
    }
}
