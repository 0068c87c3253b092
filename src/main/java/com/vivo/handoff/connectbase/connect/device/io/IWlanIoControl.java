/*
 * Contract for WLAN writes and reads that, unlike the BLE one, is itself a PayloadCallback and
 * Closeable, and whose callbacks carry the device id, the payload id and, for reads, the bytes and
 * sender app id.
 */
package com.vivo.handoff.connectbase.connect.device.io;

import com.vivo.connect.transfer.Payload;
import com.vivo.connect.transfer.PayloadCallback;
import com.vivo.handoff.connectbase.connect.device.wrapper.PayloadWrapper;

import java.io.Closeable;

/*WLAN Io 接口*/
public interface IWlanIoControl extends Closeable, PayloadCallback {
    PayloadWrapper writeBytes(byte[] bytes, String appId, final WriteCallBack callback);

    PayloadWrapper writePayload(Payload payload, String appId, final WriteCallBack callback);

    void addReadCallBack(ReadCallBack readCallBack);

    interface WriteCallBack {

        void onWriteFailed(String dd, long payloadId);

        void onWriteCancel(String dd, long payloadId);

        /**
         * Gives totalBytes and bytesTransferred so callers can compute progress; for example, 512
         * of 2048 is 25 percent.
         */
        void onWriting(String dd, long payloadId, long totalBytes, long bytesTransferred);

        void onWriteComplete(String dd, long payloadId);

    }

    interface ReadCallBack {
        void onReadBytes(byte[] readBytes, String dd, String fromAppId, long payloadId);
    }
}
