/*
 * Sends byte arrays or caller-built payloads to one connected device through the device control's
 * ConnectClient. It reports each send's outcome to a write callback registered under that
 * payload's id, and passes incoming byte payloads to the registered read callbacks. Each write
 * puts its callback into writeCallBacks before sending. Transfer updates arriving in
 * onPayloadTransferUpdate look the callback up by payload id, while the send task's listeners
 * report task failure and call handleDeviceDisconnected on error code 304. close empties both
 * callback collections and drops the device control, so later writes return null at once.
 */
package com.vivo.handoff.connectbase.connect.device.io;

import com.vivo.connect.ConnectClient;
import com.vivo.connect.tasks.OnCompleteListener;
import com.vivo.connect.tasks.OnFailureListener;
import com.vivo.connect.tasks.OnSuccessListener;
import com.vivo.connect.tasks.Task;
import com.vivo.connect.transfer.Payload;
import com.vivo.connect.transfer.PayloadCallback;
import com.vivo.connect.transfer.PayloadTransferUpdate;
import com.vivo.handoff.connectbase.connect.device.ConnectBaseDeviceControl;
import com.vivo.handoff.connectbase.connect.device.ble.BleConnectImpl;
import com.vivo.handoff.connectbase.connect.device.wrapper.PayloadWrapper;
import com.vivo.handoff.connectbase.tools.ConnectBaseTools;
import com.vivo.handoff.connectbase.tools.HandOffPackageTools;
import com.vivo.handoff.trackerConfig.TrackerConfigHelperEx;

import logging.LogHelper;

import java.io.Closeable;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

/*默认实现的 IBleIoControl*/
public class ConnectBleBaseIoControl implements IBleIoControl, PayloadCallback, Closeable {
    private static final String TAG = "BLE_IoControl";
    /**
     * Captured once in the constructor; every send targets it, and incoming payloads or updates
     * whose dd differs are dropped.
     */
    public final String deviceId;
    /**
     * Source of the ConnectClient and the BLE link; close sets it to null, after which both write
     * methods return null at once and handleDeviceDisconnected only logs.
     */
    public ConnectBaseDeviceControl mDeviceControl;

    /**
     * Both write methods pass this field to sendPayload, not the serviceId argument they receive.
     */
    public final String serviceId;

    /**
     * Pending write callbacks keyed by payload id. Entries are put before sendPayload, removed on
     * status 303, 302 or 0 and on an exception in writeBytes, and kept through status 301 progress
     * updates.
     */
    public final ConcurrentHashMap<Long, BleWriteCallBack> writeCallBacks = new ConcurrentHashMap<>();
    /**
     * Read callbacks. addReadCallBack keeps duplicates out by equals(); onPayloadReceived iterates
     * a copy of this list.
     */
    public final ArrayList<BleReadCallBack> mReadCallBacks = new ArrayList<>();

    /**
     * Set by close and only reported in log lines.
     */
    public boolean closed = false;

    /**
     * deviceControl must be non-null, since the connected device id is read from it immediately; a
     * device that connects later does not change deviceId.
     */
    public ConnectBleBaseIoControl(ConnectBaseDeviceControl deviceControl, String serviceId) {
        this.mDeviceControl = deviceControl;

        this.serviceId = serviceId;
        this.deviceId = this.mDeviceControl.getConnectedDeviceId();
    }

    /**
     * Adding the same callback twice only logs a failure line, so that callback still gets
     * onReadBytes once per received payload.
     */
    @Override
    public void addReadCallBack(BleReadCallBack readCallBack) {
        if (!mReadCallBacks.contains(readCallBack)) {
            log("addReadCallBack readCallBack:%s ConnectBleBaseIoControl:%s success ", readCallBack, this);
            this.mReadCallBacks.add(readCallBack);
        } else {
            log("addReadCallBack readCallBack:%s ConnectBleBaseIoControl:%s failed;", readCallBack, this);
        }
    }

    /**
     * Removes by equals; removing a callback that is not registered changes nothing.
     */
    public void removeReadCallBack(BleReadCallBack eReadCallBacks) {
        this.mReadCallBacks.remove(eReadCallBacks);
    }

    /**
     * Clearing mReadCallBacks means payloads received after close reach no callback, though
     * onPayloadReceived still logs and tracks them.
     */
    @Override
    public void close() {
        log("close dd:%s ConnectBleBaseIoControl:%s mReadCallBacks：%s ", deviceId, this, mReadCallBacks);
        this.closed = true;
        this.writeCallBacks.clear();
        this.mReadCallBacks.clear();
        this.mDeviceControl = null;
    }

    /**
     * Packages bs into a payload and starts an asynchronous send, returning a PayloadWrapper as
     * soon as the send is queued. A null result means nothing was sent: either there is no device
     * control, or the client is missing or an exception was thrown, in which case
     * callback.onWriteFailed has already been called. Later outcomes arrive through the task
     * listeners and onPayloadTransferUpdate.
     */
    @Override
    public PayloadWrapper writeBytes(byte[] bs, String serviceId, BleWriteCallBack callback) {
        // Hash and length serve only the logs and tolerate null: bs = null gives "null" and 0,
        // while {1, 2} gives Arrays.hashCode 31 * (31 * 1 + 1) + 2 = 994 and 2.
        final String hashString = bs == null ? "null" : String.valueOf(Arrays.hashCode(bs));
        final int length = bs == null ? 0 : bs.length;
        if (null == mDeviceControl) {
            log("writeBytes mDeviceControl is null; bs.hashCode:%s serviceId%s dd:%s ConnectBleBaseIoControl:%s", hashString, this.serviceId, this.deviceId, this);
            return null;
        }
        final ConnectClient connectClient = mDeviceControl.getConnectClient();
        // The serviceId argument goes into the packaged payload and the tracker calls, while
        // sendPayload below uses this.serviceId.
        Payload payload = HandOffPackageTools.packageAppSendBytes(this.deviceId, serviceId, bs, 0, "");

        final Payload finalPayload = payload;

        try {
            if (null == connectClient) {
                log("writeBytes failed: connectClient is null; bs.hashCode:%s bs.length:%s serviceId%s dd:%s payloadId:%s ConnectBleBaseIoControl:%s", hashString, length, this.serviceId, this.deviceId, payload.getId(), this);
                try {
                    notifyWriteFailed(this.deviceId, payload.getId(), callback);
                    return null;
                } catch (Exception e) {
                    log("writeBytes bs.hashCode:%s bs.length:%s serviceId%s dd:%s payloadId:%s failed: Exception %s", hashString, length, this.serviceId, this.deviceId, payload.getId(), e);
                    notifyWriteFailed(this.deviceId, payload.getId(), callback);
                }
                return null;
            }

            // Registered before sending, so a transfer update for this id that arrives while
            // sendPayload is still running finds the callback.
            if (null != callback) {
                writeCallBacks.put(payload.getId(), callback);
            }
            Task<Void> voidTask = connectClient.sendPayload(this.deviceId, this.serviceId, payload, 0);
            voidTask
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        log("writeBytes sendPayload bs.hashCode:%s bs.length:%s dd：%s payloadId:%s success", hashString, length, getDeviceId(), finalPayload.getId());
                        TrackerConfigHelperEx.getInstance().trackOnHandoffDataSend(true, serviceId, finalPayload.getId());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        log("writeBytes sendPayload bs.hashCode:%s bs.length:%s dd：%s payloadId:%s e:%s, failure", hashString, length, getDeviceId(), finalPayload.getId(), e.getMessage());
                        // A failure of the send task itself reports onWriteFailed directly,
                        // separately from any status 302 transfer update for the same payload.
                        notifyWriteFailed(ConnectBleBaseIoControl.this.deviceId, finalPayload.getId(), callback);
                        TrackerConfigHelperEx.getInstance().trackOnHandoffDataSend(false, serviceId, finalPayload.getId());
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        log("writeBytes.length:%s dd：%s payloadId:%s onComplete errorCode:%s", bs == null ? 0 : bs.length, getDeviceId(), finalPayload.getId(), task.getErrorCode());
                        // Only error code 304 tears down the BLE link; any other code is just
                        // logged.
                        if (task.getErrorCode() == 304) {
                            handleDeviceDisconnected();
                        }
                    }
                });
            log("writeBytes bs.hashCode:%s bs.length:%s serviceId%s dd:%s  payloadId:%s ConnectBleBaseIoControl:%s", hashString, length, this.serviceId, this.deviceId, payload.getId(), this);
            return new PayloadWrapper(payload, connectClient, this.deviceId, this.serviceId);
        } catch (Exception e) {
            // The registration is undone so a late update for this id finds no callback; the
            // failure is reported here instead.
            writeCallBacks.remove(payload.getId());
            log("writeBytes bs.hashCode:%s bs.length:%s serviceId%s dd:%s payloadId:%s failed: Exception %s", hashString, length, this.serviceId, this.deviceId, payload.getId(), e);
            notifyWriteFailed(this.deviceId, payload.getId(), callback);
        }
        return null;
    }

    /**
     * Same send flow, return value and failure reporting as writeBytes, but with a caller-built
     * payload that must be non-null because its id keys the callback map and the logs.
     */
    @Override
    public PayloadWrapper writePayload(Payload payload, String serviceId, BleWriteCallBack callback) {
        if (null == mDeviceControl) {
            log("writePayload mDeviceControl is null; serviceId：%s dd:%s ConnectBleBaseIoControl:%s", this.serviceId, this.deviceId, this);
            return null;
        }

        try {
            final ConnectClient connectClient = mDeviceControl.getConnectClient();

            if (connectClient == null) {
                log("writePayload failed; connectClient is null; serviceId:%s dd:%s payloadId:%s ConnectBleBaseIoControl:%s", this.serviceId, this.deviceId, payload != null ? payload.getId() : "null", this);
                notifyWriteFailed(this.deviceId, payload.getId(), callback);
                return null;
            }

            if (null != callback) {
                writeCallBacks.put(payload.getId(), callback);
            }

            final Payload finalPayload = payload;
            connectClient.sendPayload(this.deviceId, this.serviceId, payload, 0)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        log("writePayload dd：%s payloadId:%s success", getDeviceId(), finalPayload.getId());
                        TrackerConfigHelperEx.getInstance().trackOnHandoffDataSend(true, serviceId, finalPayload.getId());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        log("writePayload dd：%s payloadId:%s e:%s, failure", getDeviceId(), finalPayload.getId(), e.getMessage());
                        notifyWriteFailed(ConnectBleBaseIoControl.this.deviceId, finalPayload.getId(), callback);
                        TrackerConfigHelperEx.getInstance().trackOnHandoffDataSend(false, serviceId, finalPayload.getId());
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        log("writePayload  dd：%s payloadId:%s onComplete errorCode:%s", getDeviceId(), finalPayload.getId(), task.getErrorCode());
                        if (task.getErrorCode() == 304) {
                            handleDeviceDisconnected();
                        }
                    }
                });
            log("writePayload success; serviceId:%s dd:%s payloadId:%s ConnectBleBaseIoControl:%s", this.serviceId, this.deviceId, payload != null ? payload.getId() : "null", this);
            return new PayloadWrapper(payload, connectClient, this.deviceId, this.serviceId);
        } catch (Exception e) {
            log("writePayload failed: Exception %s", e);
            notifyWriteFailed(this.deviceId, payload.getId(), callback);
        }
        return null;
    }

    /**
     * Only payloads from this device with type 1 reach the read callbacks. Each registered
     * callback gets onReadBytes once per payload, in registration order. A callback that throws
     * has its stack trace printed and does not stop the rest.
     */
    @Override
    public void onPayloadReceived(String dd, Payload payload) {
        if (this.deviceId.equals(dd)) {
            final int type = payload.getType();
            switch (type) {
                case 1:
                    final byte[] readBytes = payload.asBytes();
                    log("onPayloadReceived onReadBytes dd:%s payloadId:%s readBytes.hashCode:%s mReadCallBacks:%s isClosed:%s",
                        dd, payload.getId(), readBytes == null ? "null" : Arrays.hashCode(readBytes),
                        mReadCallBacks, closed);
                    // Iterating a copy lets a callback add or remove read callbacks during
                    // delivery without a ConcurrentModificationException.
                    for (final BleReadCallBack callback : new ArrayList<>(mReadCallBacks)) {
                        final String encryptAppId = ConnectBaseTools.getAppIdFromPayLoad(payload);
                        final long payloadId = payload.getId();
                        if (null != callback) {
                            try {
                                callback.onReadBytes();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Tracked once per payload, after all callbacks have run, even when no
                    // callback is registered.
                    TrackerConfigHelperEx.getInstance().trackOnHandoffDataReceive(ConnectBaseTools.getAppIdFromPayLoad(payload), payload.getId());
                    break;
                default:
                    log("onPayloadReceived unSupport payloadType dd:%s payloadType:%s payloadId:%s ConnectBleBaseIoControl:%s isClosed:%s",
                        dd, type, payload.getId(), this, closed);
                    break;
            }
        } else {
            log("onPayloadReceived payload is not this device; targetDd:%s dd:%s", this.deviceId, dd);
        }
    }

    @Override
    public void onFileReceived(String dd, Payload payload, InputStream inputStream) {
        // 文件 payload 不处理
    }

    /**
     * Routes per-payload status updates to the write callback stored under the payload id: 303
     * calls onWriteCancel, 302 onWriteFailed, 301 onWriting and 0 onWriteComplete, and other
     * statuses do nothing. For example, a send with id 7 that reports 301 and then 0 gets
     * onWriting, then onWriteComplete, and its entry is removed. A later 302 for id 7 then finds
     * no callback and notifies nothing.
     */
    @Override
    public void onPayloadTransferUpdate(String dd, PayloadTransferUpdate payloadTransferUpdate) {
        // Logged before the null and device checks, so dropped updates still appear in the log.
        LogHelper.logDetail(TAG, "onPayloadTransferUpdate dd：%s payloadId:%s status:%s ConnectBleBaseIoControl:%s isClosed:%s",
            dd, payloadTransferUpdate == null ? "null" : payloadTransferUpdate.getPayloadId()
            , payloadTransferUpdate == null ? "null" : payloadTransferUpdate.getStatus(), this, closed);
        if (null == payloadTransferUpdate || !this.deviceId.equals(dd)) {
            return;
        }

        final BleWriteCallBack callback;
        switch (payloadTransferUpdate.getStatus()) {
            case 303:
                final long payloadCancelId = payloadTransferUpdate.getPayloadId();
                callback = writeCallBacks.get(payloadCancelId);
                writeCallBacks.remove(payloadCancelId);
                if (null != callback) {
                    try {
                        callback.onWriteCancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 302:
                final long payloadFailId = payloadTransferUpdate.getPayloadId();
                callback = writeCallBacks.get(payloadFailId);
                writeCallBacks.remove(payloadFailId);
                notifyWriteFailed(dd, payloadFailId, callback);
                break;
            // Progress updates keep the entry, since a later completion or failure still needs it.
            case 301:
                final long payloadId = payloadTransferUpdate.getPayloadId();
                callback = writeCallBacks.get(payloadId);
                final long totalBytes = payloadTransferUpdate.getTotalBytes();
                final long bytesTransferred = payloadTransferUpdate.getBytesTransferred();
                if (null != callback) {
                    try {
                        callback.onWriting();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 0:
                final long payloadSuccessId = payloadTransferUpdate.getPayloadId();
                callback = writeCallBacks.get(payloadSuccessId);
                writeCallBacks.remove(payloadSuccessId);
                if (null != callback) {
                    try {
                        callback.onWriteComplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Static, so the task listeners and the update path share it. dd and payloadId are not passed
     * on, and an exception thrown by the callback is printed and swallowed so it cannot escape
     * into the calling send or update code.
     */
    public static void notifyWriteFailed(final String dd, final long payloadId, BleWriteCallBack callback) {
        if (null != callback) {
            try {
                callback.onWriteFailed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public static void log(String format, Object... args) {
        LogHelper.log(TAG, format, args);
    }

    /**
     * Disconnects BLE through the device control, then tells the exposed BleConnectImpl that
     * deviceId disconnected with code 0. getBleConnect must return a BleConnectImpl or the cast
     * throws. Once close has cleared mDeviceControl, it only logs.
     */
    public void handleDeviceDisconnected() {
        if (mDeviceControl != null) {
            mDeviceControl.disconnectBle();
            BleConnectImpl bleConnect = (BleConnectImpl) mDeviceControl.getBleConnect();
            if (bleConnect != null) {
                bleConnect.onDisconnected(deviceId, 0);
            }
        } else {
            LogHelper.log(TAG, "onSendPayloadFailedBy304 failed; mDeviceControl.isNull");
        }
    }
}
