package rpclistener;

import com.vivo.health.deviceRpcSdk.data.Notification;
import com.vivo.health.deviceRpcSdk.data.Request;

/**
 * Receives what the health app sends to this app. A request is answered through
 * DeviceRpcManager.onResponse with the request's seqId.
 */
public interface RpcMessageListener {
    void onRequest(Request request);

    void onNotification(Notification notification);
}
