/*
 * Wraps one payload together with the client, device id and service id needed to cancel its
 * transmission. cancelSend asks the client to cancel the transmit for this payload's id and
 * returns at once; success or failure is only logged later by listeners on the returned task. All
 * four fields are final and set once in the constructor, so each wrapper stays tied to one payload
 * and one peer.
 */
package com.vivo.handoff.connectbase.connect.device.wrapper;

import com.vivo.connect.ConnectClient;
import com.vivo.connect.tasks.OnFailureListener;
import com.vivo.connect.tasks.OnSuccessListener;
import com.vivo.connect.transfer.Payload;
import com.vivo.handoff.connectbase.util.MessageBuilder;

import logging.LogHelper;

public class PayloadWrapper {
    public final ConnectClient connectClient;
    public final String deviceId;
    public final Payload payload;
    public final String serviceId;

    /**
     * The third argument becomes deviceId and the fourth serviceId, the reverse of the field
     * order, so callers must pass the device id first.
     */
    public PayloadWrapper(Payload payload2, ConnectClient connectClient2, String str, String str2) {
        payload = payload2;
        connectClient = connectClient2;
        serviceId = str2;
        deviceId = str;
    }

    public void cancelSend() {
        // Logged before the null check, so every call records an attempt even when no cancel is
        // sent.
        log("cancelSend-> ConnectClient.cancelTransmit connectClient:%s dd:%s serviceId:%s payloadId:%s", connectClient, deviceId, serviceId, payload.getId());
        // With a null client nothing is cancelled and no listener runs; only the line above is
        // logged.
        if (connectClient != null) {
            connectClient.cancelTransmit(deviceId, serviceId, payload.getId()).addOnSuccessListener(new OnSuccessListener<Void>() {

                @Override // com.vivo.connect.tasks.OnSuccessListener
                public void onSuccess(Void v) {
                    PayloadWrapper.this.log("cancelSend-> ConnectClient.cancelTransmit connectClient:%s dd:%s serviceId:%s payloadId:%s success", PayloadWrapper.this.connectClient, PayloadWrapper.this.deviceId, PayloadWrapper.this.serviceId, PayloadWrapper.this.payload.getId());
                }
            }).addOnFailureListener(new OnFailureListener() {

                @Override // com.vivo.connect.tasks.OnFailureListener
                public void onFailure(Exception e) {
                    PayloadWrapper.this.log("cancelSend-> ConnectClient.cancelTransmit connectClient:%s dd:%s serviceId:%s payloadId:%s failed e:%s", PayloadWrapper.this.connectClient, PayloadWrapper.this.deviceId, PayloadWrapper.this.serviceId, PayloadWrapper.this.payload.getId(), e.getMessage());
                }
            });
        }
    }

    public long getPayloadId() {
        return payload.getId();
    }

    @Override
    public String toString() {
        // Only the payload id appears in the text form; client, device and service are left out.
        StringBuilder builder = MessageBuilder.create("PayloadWrapper{mPayload.getId=");
        builder.append(payload.getId());
        builder.append('}');
        return builder.toString();
    }

    private void log(String format, Object... args) {
        LogHelper.debug("PayloadWrapper_IoControl", format, args);
    }
}
