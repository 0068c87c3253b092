/*
 * Contract for BLE byte and payload writes plus read registration, with argument-free callbacks
 * for reads and for each write outcome.
 */
package com.vivo.handoff.connectbase.connect.device.io;

import com.vivo.connect.transfer.Payload;
import com.vivo.handoff.connectbase.connect.device.wrapper.PayloadWrapper;

/*BLE Io接口*/
public interface IBleIoControl {
    void addReadCallBack(BleReadCallBack readCallBack);

    PayloadWrapper writeBytes(byte[] bytes, String appId, final BleWriteCallBack callback);

    PayloadWrapper writePayload(Payload payload, String appId, final BleWriteCallBack callback);

    interface BleReadCallBack {
        void onReadBytes();
    }

    /**
     * Its methods take no arguments, so telling several writes apart needs a separate callback
     * instance per write.
     */
    interface BleWriteCallBack {
        void onWriting();

        void onWriteCancel();

        void onWriteFailed();

        void onWriteComplete();
    }
}
