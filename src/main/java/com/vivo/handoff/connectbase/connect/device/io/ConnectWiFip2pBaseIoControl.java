/*
 * Moves Wi-Fi P2P payloads between this device and one peer, whose id is read from the device
 * control once, at construction. The writeBytes, writeFile and writeInputStream methods package
 * the data with HandOffPackageTools. Each stores its write callback under the payload id in
 * writeCallBacks, then hands the payload to the connect client for serviceId. The connect library
 * then calls the PayloadCallback methods. onPayloadReceived and onFileReceived pass incoming
 * bytes, files and streams to every registered read callback. onPayloadTransferUpdate sorts each
 * progress report into the send or receive direction and notifies the matching callbacks. close
 * empties both callback stores and drops the device control, after which the write methods return
 * null.
 */
package com.vivo.handoff.connectbase.connect.device.io;

import android.text.TextUtils;

import com.vivo.connect.transfer.Payload;
import com.vivo.connect.transfer.PayloadCallback;
import com.vivo.connect.transfer.PayloadTransferUpdate;
import com.vivo.handoff.connectbase.connect.device.ConnectBaseDeviceControl;
import com.vivo.handoff.connectbase.connect.device.ble.entity.ConnectBaseDataPackage;
import com.vivo.handoff.connectbase.connect.device.entity.PayloadTransferUpdateWrapper;
import com.vivo.handoff.connectbase.connect.device.wrapper.PayloadWrapper;
import com.vivo.handoff.connectbase.tools.ConnectBaseTools;
import com.vivo.handoff.connectbase.tools.HandOffPackageTools;
import com.vivo.handoff.trackerConfig.TrackerConfigHelperEx;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import logging.LogHelper;

/**
 * Events whose device id differs from targetDeviceId are logged and dropped in all three callback
 * methods. Both callback stores are reached from the send methods and from the library callbacks.
 */
public class ConnectWiFip2pBaseIoControl implements PayloadCallback, IWiFip2pIoControl, Closeable {
    private static final String TAG = "WiFip2p_IoControl";

    /**
     * Maps a payload id to the callback passed with that send; an entry is added only when the
     * callback is non-null. It is removed when a transfer update with status 0, 302 or 303 arrives
     * for that id. It is kept across status 301, so progress can be reported many times; close
     * clears the whole map.
     */
    public final ConcurrentHashMap<Long, IWiFip2pIoControl.WriteCallBack> writeCallBacks = new ConcurrentHashMap<>();

    /**
     * Holds each listener at most once (see addReadCallBack). Every dispatch iterates the whole
     * list as it was when the dispatch began, so callbacks may add or remove listeners meanwhile.
     */
    public final CopyOnWriteArrayList<IWiFip2pIoControl.ReadCallBack> readCallBacks = new CopyOnWriteArrayList<>();

    /**
     * Passed as the service argument of every sendPayload call and never reassigned.
     */
    public final String serviceId;
    /**
     * Copied from deviceControl once, so a later change of the connected device is not seen here.
     * It is the destination of every send and the filter every incoming event is matched against.
     */
    public final String targetDeviceId;
    /**
     * Set to null by close; each write method checks it first and returns null without sending
     * when it is null.
     */
    public ConnectBaseDeviceControl deviceControl;
    /**
     * Set by close and only ever written to logs. The callback methods do not test it, so events
     * after close still run, just against emptied callback stores.
     */
    public boolean isClosed = false;


    /**
     * deviceControl must be non-null, because getConnectedDeviceId is called on it right away to
     * fix the peer id.
     */
    public ConnectWiFip2pBaseIoControl(ConnectBaseDeviceControl deviceControl, String serviceId) {
        this.deviceControl = deviceControl;
        this.serviceId = serviceId;
        this.targetDeviceId = deviceControl.getConnectedDeviceId();
    }

    /**
     * 发送文件
     *
     * @param file        文件
     * @param offset      偏移量
     * @param extraInfo   额外信息
     * @param appId       appId
     * @param writeCallBack 发送文件结果回调
     * @return PayloadWrapper Payload包装类
     */
    @Override
    public PayloadWrapper writeFile(File file, long offset, String extraInfo, String appId, IWiFip2pIoControl.WriteCallBack writeCallBack) throws FileNotFoundException {
        LogHelper.log(TAG, "writeFile File serviceId:%s dd:%s ConnectWiFip2pBaseIoControl:%s",
                this.serviceId, this.targetDeviceId, this);
        // After close this is null, so nothing is packaged or sent and the caller gets null
        // instead of a wrapper.
        if (this.deviceControl != null) {
            Payload payload = HandOffPackageTools.packageAppSendFile(this.targetDeviceId, appId, file,
                    offset, 1, extraInfo);
            // The callback is stored before sendPayload is called, so a transfer update for this
            // payload id can already find it when onPayloadTransferUpdate looks it up.
            if (writeCallBack != null) {
                this.writeCallBacks.put(payload.getId(), writeCallBack);
            }
            // Failure reaches the write callback by two paths: the failure listener for an
            // asynchronous send error, and the catch block for an exception thrown while starting
            // the send. The success listener only logs and tracks; completion is reported later,
            // by the status-0 transfer update.
            try {
                this.deviceControl.getConnectClient().sendPayload(this.targetDeviceId,
                        this.serviceId, payload, 1).addOnSuccessListener((v) -> {
                    logInfo(ConnectWiFip2pBaseIoControl.this, "writeFile dd：%s payloadId:%s success",
                            getTargetDeviceId(ConnectWiFip2pBaseIoControl.this), payload.getId());
                    TrackerConfigHelperEx.getInstance().trackOnHandoffDataSend(true, appId, payload.getId());
                }).addOnFailureListener((e) -> {
                    logInfo(ConnectWiFip2pBaseIoControl.this, "writeFile dd：%s payloadId:%s e:%s failure",
                            getTargetDeviceId(ConnectWiFip2pBaseIoControl.this), payload.getId(), e.getMessage());
                    dispatchOnWriteFailedChecked(ConnectWiFip2pBaseIoControl.this,
                            getTargetDeviceId(ConnectWiFip2pBaseIoControl.this), appId, payload.getId(), writeCallBack);
                    TrackerConfigHelperEx.getInstance().trackOnHandoffDataSend(false, appId, payload.getId());
                });
            } catch (Exception e) {
                LogHelper.log(TAG, "writeBytes: Exception %s", e);
                ConnectWiFip2pBaseIoControl.dispatchOnWriteFailed(
                        this.targetDeviceId, appId, payload.getId(), writeCallBack);
            }
            // The wrapper is also returned when starting the send threw, built on the same
            // payload, client, peer and service. A FileNotFoundException from packaging propagates
            // before anything is stored or sent.
            return new PayloadWrapper(payload, this.deviceControl.getConnectClient(), this.targetDeviceId, this.serviceId);
        }
        return null;
    }

    /**
     * 发送文件流
     *
     * @param stream    文件流
     * @param fileName     文件名称
     * @param offset 偏移量
     * @param extraInfo    额外信息
     * @param appId        appId
     * @param writeCallBack    发送文件流结果回调
     * @return PayloadWrapper Payload包装类
     */
    @Override
    public PayloadWrapper writeInputStream(InputStream stream, String fileName, long offset, String extraInfo, String appId, IWiFip2pIoControl.WriteCallBack writeCallBack) {
        LogHelper.log(TAG, "writeInputStream inputStream serviceId:%s dd:%s ConnectWiFip2pBaseIoControl:%s",
                this.serviceId, this.targetDeviceId, this);
        // Same flow as writeFile, with the stream and fileName packaged in place of a File; this
        // method declares no checked exception.
        if (this.deviceControl != null) {
            Payload payload = HandOffPackageTools.packageAppSendStream(this.targetDeviceId, appId, stream,
                    fileName, offset, 1, extraInfo);
            // Registered before the send so that early transfer updates for this id resolve to it.
            if (writeCallBack != null) {
                this.writeCallBacks.put(payload.getId(), writeCallBack);
            }
            try {
                // Progress, completion and cancel for this payload arrive through
                // onPayloadTransferUpdate, not through these listeners.
                this.deviceControl.getConnectClient().sendPayload(this.targetDeviceId,
                        this.serviceId, payload, 1).addOnSuccessListener((v) -> {
                    logInfo(ConnectWiFip2pBaseIoControl.this, "writeInputStream dd：%s payloadId:%s success",
                            getTargetDeviceId(ConnectWiFip2pBaseIoControl.this), payload.getId());
                    TrackerConfigHelperEx.getInstance().trackOnHandoffDataSend(true, appId, payload.getId());
                }).addOnFailureListener((e) -> {
                    logInfo(ConnectWiFip2pBaseIoControl.this, "writeInputStream dd：%s payloadId:%s e:%s failure",
                            getTargetDeviceId(ConnectWiFip2pBaseIoControl.this), payload.getId(), e.getMessage());
                    dispatchOnWriteFailedChecked(ConnectWiFip2pBaseIoControl.this,
                            getTargetDeviceId(ConnectWiFip2pBaseIoControl.this), appId, payload.getId(), writeCallBack);
                    TrackerConfigHelperEx.getInstance().trackOnHandoffDataSend(false, appId, payload.getId());
                });
            } catch (Exception e) {
                LogHelper.log(TAG, "writeBytes: Exception %s", e);
                ConnectWiFip2pBaseIoControl.dispatchOnWriteFailed(
                        this.targetDeviceId, appId, payload.getId(), writeCallBack);
            }
            // Returned even after a caught send exception, as in writeFile.
            return new PayloadWrapper(payload, this.deviceControl.getConnectClient(), this.targetDeviceId, this.serviceId);
        }
        return null;
    }

    /**
     * Static accessor the send lambdas use to read the peer id of the instance they were created
     * on.
     */
    public static String getTargetDeviceId(ConnectWiFip2pBaseIoControl ioControl) {
        return ioControl.targetDeviceId;
    }

    /**
     * Logs the formatted message under TAG; the instance argument does not appear in the output.
     */
    public static void logInfo(ConnectWiFip2pBaseIoControl ioControl, String format, Object... params) {
        LogHelper.log(TAG, format, params);
    }


    @Override
    public void onPayloadReceived(String dd, Payload payload) {
        // Only bytes payloads from the target are handled here; types 2 and 3 are handled in
        // onFileReceived, and any other type gets no handling beyond this log.
        LogHelper.log(TAG, "onPayloadReceived dd:%s payloadType:%s WiFiIoControl:%s isClosed:%s", dd,
                payload.getType(), this, this.isClosed);
        if (this.targetDeviceId.equals(dd)) {
            // 1: bytes payload
            if (payload.getType() == 1) {
                LogHelper.log(TAG,
                        "onPayloadReceived onReadBytes dd:%s payloadId:%s mReadCallBacks.size:%s isClosed:%s",
                        dd, payload.getId(), this.readCallBacks.size(), this.isClosed);
                // Parsed once, so each listener receives the custom extra JSON from the same
                // parsed package.
                ConnectBaseDataPackage dataPackage = new ConnectBaseDataPackage(payload);
                // An exception from one listener is printed and caught, so delivery to the
                // remaining listeners continues.
                for (IWiFip2pIoControl.ReadCallBack readCallBack : this.readCallBacks) {
                    String appId = ConnectBaseTools.getAppIdFromPayLoad(payload);
                    long payloadId = payload.getId();
                    byte[] bytes = payload.asBytes();
                    String customExtraJson = dataPackage.getExtraPackage().getCustomExtraJson();
                    LogHelper.log(TAG,
                            "dispatchOnReadBytes dd:%s appId:%s payloadId:%s bs.hashCode:%s readCallBack:%s",
                            dd, appId,
                            payloadId, bytes == null ? "null" : Arrays.hashCode(bytes),
                            readCallBack);
                    if (readCallBack != null) {
                        try {
                            readCallBack.onReadBytes(bytes,
                                    customExtraJson, dd,
                                    appId,
                                    payloadId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Tracked once per payload after the loop, even when no listener is registered.
                TrackerConfigHelperEx.getInstance().trackOnHandoffDataReceive(
                        ConnectBaseTools.getAppIdFromPayLoad(payload),
                        payload.getId());
            }
        } else {
            LogHelper.log(TAG,
                    "onPayloadReceived payload is not this device; targetDd:%s dd:%s",
                    this.targetDeviceId, dd);
        }
    }

    /**
     * Forwards to dispatchOnWriteFailed with the device, app and payload id; the instance argument
     * is not read.
     */
    public static void dispatchOnWriteFailedChecked(ConnectWiFip2pBaseIoControl ioControl, String targetDeviceId, String appId, long id, IWiFip2pIoControl.WriteCallBack writeCallBack) {
        dispatchOnWriteFailed(targetDeviceId, appId, id, writeCallBack);
    }

    @Override
    public void onPayloadTransferUpdate(String dd, PayloadTransferUpdate payloadTransferUpdate) {
        // The direction comes from getPayloadTransferUpdateWrapper, not from dd. The send branch
        // (161) maps statuses onto the single write callback stored for the payload id. The
        // receive branch (162) passes read failures and cancels to all read listeners. Both
        // branches also require dd to equal targetDeviceId. Updates typed 163 reach the default
        // branch and are only logged.
        PayloadTransferUpdateWrapper payloadTransferUpdateWrapper = getPayloadTransferUpdateWrapper(dd, payloadTransferUpdate);
        LogHelper.log(TAG,
                "onPayloadTransferUpdate mTargetdd:%s dd：%s payloadId:%s status:%s transferType:%s extraInfo:%s ConnectWiFip2pBaseIoControl:%s isClosed:%s",
                this.targetDeviceId, dd, payloadTransferUpdate.getPayloadId(),
                payloadTransferUpdate.getStatus(), payloadTransferUpdateWrapper.getTransferType(),
                payloadTransferUpdate.getExtraInfo(), this, this.isClosed);

        switch (payloadTransferUpdateWrapper.getTransferType()) {
            case 161:
                LogHelper.log(TAG,
                        "onWritePayloadTransferUpdate dd:%s payloadId:%s status:%s isClosed:%s", dd,
                        payloadTransferUpdate.getPayloadId(), payloadTransferUpdate.getStatus(),
                        this.isClosed);
                //本机发送出去的，带有此设备的Id
                if (this.targetDeviceId.equals(dd)) {
                    switch (payloadTransferUpdate.getStatus()) {
                        // Status 0 is dispatched as completion. The entry is removed before the
                        // callback runs, so a repeated status-0 update for the same id finds null
                        // and notifies nobody.
                        case 0: {
                            long payloadId = payloadTransferUpdate.getPayloadId();
                            IWiFip2pIoControl.WriteCallBack writeCallBack = this.writeCallBacks.get(Long.valueOf(payloadId));
                            this.writeCallBacks.remove(Long.valueOf(payloadId));
                            LogHelper.log(TAG,
                                    "dispatchOnWriteComplete dd:%s appId:%s payloadId:%s writeCallBack:%s", dd,
                                    ConnectBaseTools.getAppIdFromPayloadUpdate(payloadTransferUpdate), payloadId,
                                    writeCallBack);
                            if (writeCallBack != null) {
                                try {
                                    writeCallBack.onWriteComplete(dd,
                                            ConnectBaseTools.getAppIdFromPayloadUpdate(payloadTransferUpdate), payloadId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        }
                        // Status 302 removes the entry and reports failure; with no stored
                        // callback, dispatchOnWriteFailed only logs.
                        case 302: {
                            long payloadId = payloadTransferUpdate.getPayloadId();
                            IWiFip2pIoControl.WriteCallBack writeCallBack = this.writeCallBacks.get(Long.valueOf(payloadId));
                            this.writeCallBacks.remove(Long.valueOf(payloadId));
                            dispatchOnWriteFailed(dd,
                                    ConnectBaseTools.getAppIdFromPayloadUpdate(payloadTransferUpdate),
                                    payloadTransferUpdate.getPayloadId(), writeCallBack);
                            break;
                        }
                        // Status 303 removes the entry and reports cancellation through
                        // onWriteCancel.
                        case 303: {
                            long payloadId = payloadTransferUpdate.getPayloadId();
                            IWiFip2pIoControl.WriteCallBack writeCallBack = this.writeCallBacks.get(Long.valueOf(payloadId));
                            this.writeCallBacks.remove(Long.valueOf(payloadId));
                            LogHelper.log(TAG,
                                    "dispatchOnWriteCancel dd:%s appId:%s payloadId:%s writeCallBack:%s", dd,
                                    ConnectBaseTools.getAppIdFromPayloadUpdate(payloadTransferUpdate), payloadId,
                                    writeCallBack);
                            if (writeCallBack != null) {
                                try {
                                    writeCallBack.onWriteCancel(dd,
                                            ConnectBaseTools.getAppIdFromPayloadUpdate(payloadTransferUpdate), payloadId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        }
                        // Status 301 reports total and transferred byte counts and leaves the
                        // entry in place, because later updates for the same id still need it.
                        // Example: three 301 updates followed by a 0 call onWriting three times
                        // and then onWriteComplete once. Any status not listed does nothing.
                        case 301: {
                            long payloadId = payloadTransferUpdate.getPayloadId();
                            IWiFip2pIoControl.WriteCallBack writeCallBack = this.writeCallBacks.get(Long.valueOf(payloadId));
                            LogHelper.log(TAG,
                                    "dispatchOnWriting dd:%s appId:%s payloadId:%s writeCallBack:%s", dd,
                                    ConnectBaseTools.getAppIdFromPayloadUpdate(payloadTransferUpdate), payloadId,
                                    writeCallBack);
                            if (writeCallBack != null) {
                                try {
                                    writeCallBack.onWriting(dd,
                                            ConnectBaseTools.getAppIdFromPayloadUpdate(payloadTransferUpdate), payloadId,
                                            payloadTransferUpdate.getTotalBytes(),
                                            payloadTransferUpdate.getBytesTransferred());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        }
                    }
                }
                break;
            case 162:
                LogHelper.log(TAG,
                        "onReadPayloadTransferUpdate dd:%s payloadId:%s status:%s isClosed:%s", dd,
                        payloadTransferUpdate.getPayloadId(), payloadTransferUpdate.getStatus(),
                        this.isClosed);
                if (this.targetDeviceId.equals(dd)) {
                    // The receive side acts only on 302 and 303; other statuses, progress
                    // included, are logged above and then dropped.
                    switch (payloadTransferUpdate.getStatus()) {
                        case 302:
                            // A read failure goes to every read listener, since incoming transfers
                            // are not tied to one callback.
                            dispatchOnReadFailed(dd,
                                    ConnectBaseTools.getAppIdFromPayloadUpdate(payloadTransferUpdate),
                                    payloadTransferUpdate.getPayloadId());
                            break;

                        case 303:
                            LogHelper.log(TAG,
                                    "dispatchOnReadCancel dd:%s appId:%s payloadId:%s mReadCallBacks.size:%s", dd,
                                    ConnectBaseTools.getAppIdFromPayloadUpdate(payloadTransferUpdate),
                                    payloadTransferUpdate.getPayloadId(), this.readCallBacks.size());
                            // A listener that throws is printed and skipped; the rest still get
                            // onReadCancel.
                            for (IWiFip2pIoControl.ReadCallBack readCallBack : this.readCallBacks) {
                                if (readCallBack != null) {
                                    try {
                                        readCallBack.onReadCancel(dd,
                                                ConnectBaseTools.getAppIdFromPayloadUpdate(payloadTransferUpdate),
                                                payloadTransferUpdate.getPayloadId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            break;
                    }
                }
                break;
            default:
                LogHelper.log(TAG,
                        "onPayloadTransferUpdate UnKnow transferType");
                break;
        }
    }

    /**
     * Classifies an update by the device id carried in its extra package; the dd argument is not
     * consulted. Example with targetDeviceId "A": an extra id of "A" gives 161, "B" gives 162, and
     * a null or empty id gives 163. An empty targetDeviceId gives 163 as well.
     */
    private PayloadTransferUpdateWrapper getPayloadTransferUpdateWrapper(String dd, PayloadTransferUpdate payloadTransferUpdate) {
        PayloadTransferUpdateWrapper payloadTransferUpdateWrapper;
        ConnectBaseDataPackage dataPackage = new ConnectBaseDataPackage(payloadTransferUpdate);
        String replyMsgDeviceId = dataPackage.getExtraPackage().getDeviceId();
        // 161: sent to the target device, 162: received from it, 163: unknown
        if (TextUtils.isEmpty(this.targetDeviceId) || TextUtils.isEmpty(replyMsgDeviceId)) {
            payloadTransferUpdateWrapper = new PayloadTransferUpdateWrapper(payloadTransferUpdate, 163);
        } else {
            if (this.targetDeviceId.equals(replyMsgDeviceId)) {
                payloadTransferUpdateWrapper = new PayloadTransferUpdateWrapper(payloadTransferUpdate, 161);
            } else {
                payloadTransferUpdateWrapper = new PayloadTransferUpdateWrapper(payloadTransferUpdate, 162);
            }
        }
        LogHelper.log(TAG,
                "getPayloadTransferUpdateWrapper targetDd：%s msgdd:%s payloadId:%s transferType:%s ConnectWiFip2pBaseIoControl:%s",
                this.targetDeviceId, replyMsgDeviceId,
                payloadTransferUpdate.getPayloadId(), payloadTransferUpdateWrapper.getTransferType(),
                this);
        return payloadTransferUpdateWrapper;
    }

    @Override
    public void onFileReceived(String dd, Payload payload, InputStream in) {
        LogHelper.log(TAG,
                "onFileReceived dd：%s payloadId:%s type:%s ConnectWiFip2pBaseIoControl:%s isClosed:%s", dd,
                payload.getId(), payload.getType(), this, this.isClosed);
        // Like other payloads, files from any device other than the target one are dropped.
        if (!this.targetDeviceId.equals(dd)) {
            return;
        }
        switch (payload.getType()) {
            // 2: file payload
            case 2: {
                LogHelper.log(TAG, "onPayloadReceived onReadFile dd:%s payloadId:%s isClosed:%s",
                        dd, payload.getId(), this.isClosed);
                Payload.File file = payload.asFile();
                ConnectBaseDataPackage dataPackage = new ConnectBaseDataPackage(payload);
                String targetApps = ConnectBaseTools.getAppIdFromPayLoad(payload);
                // A missing file object is reported to every read listener as a read failure, and
                // nothing is tracked.
                if (file == null) {
                    LogHelper.log(TAG,
                            "onPayloadReceived onReadFile  file is null; dispatchOnReadFailed dd:%s appId:%s payloadId:%s",
                            dd, targetApps, payload.getId());
                    dispatchOnReadFailed(dd, targetApps,
                            payload.getId());
                    break;
                }

                // When asJavaFile returns null, no listener is called, no failure is reported and
                // nothing is tracked.
                java.io.File tmpFile = file.asJavaFile();
                if (tmpFile != null) {
                    long offset = file.getOffset();
                    long size = file.getSize();
                    // Only the file name, without its directory, is passed to listeners.
                    String name = tmpFile.getName();

                    LogHelper.log(TAG,
                            "onPayloadReceived onReadFile; dispatchOnReadFileInputStream callback.size:%s dd:%s appId:%s payloadId:%s",
                            this.readCallBacks.size(), dd, targetApps, payload.getId());
                    // Every listener is handed the same InputStream object, so bytes one listener
                    // reads are no longer there for the next one.
                    for (IWiFip2pIoControl.ReadCallBack readCallBack : this.readCallBacks) {
                        long payloadId = payload.getId();
                        String customExtraJson = dataPackage.getExtraPackage().getCustomExtraJson();
                        LogHelper.log(TAG,
                                "dispatchOnReadFileInputStream dd:%s appId:%s payloadId:%s readCallBack:%s",
                                dd, targetApps, payloadId, readCallBack);
                        if (readCallBack != null) {
                            try {
                                readCallBack.onReadFileInputStream(in, name, size, offset,
                                        customExtraJson, dd,
                                        targetApps, payloadId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    TrackerConfigHelperEx.getInstance().trackOnHandoffDataReceive(targetApps, payload.getId());
                }
                break;
            }
            // 3: stream payload
            case 3: {
                LogHelper.debug(TAG, "onPayloadReceived onReadFileStream dd:%s payloadId:%s isClosed:%s",
                        dd, payload.getId(), this.isClosed);
                // Stream payloads carry their own file name and size, so no Java file is involved.
                Payload.Stream fileStream = payload.asStream();
                ConnectBaseDataPackage dataPackage = new ConnectBaseDataPackage(payload);
                String targetApps = ConnectBaseTools.getAppIdFromPayLoad(payload);
                if (fileStream != null) {
                    String name = fileStream.getFileName();
                    long size = fileStream.getSize();
                    LogHelper.log(TAG,
                            "onPayloadReceived onReadFileStream WiFiIoControl:%s; dispatchOnReadFileInputStream callback.size:%s dd:%s appId:%s payloadId:%s",
                            this, this.readCallBacks.size(), dd, targetApps, payload.getId());
                    for (IWiFip2pIoControl.ReadCallBack readCallBack : this.readCallBacks) {
                        String appId = ConnectBaseTools.getAppIdFromPayLoad(payload);
                        long payloadId = payload.getId();
                        String customExtraJson = dataPackage.getExtraPackage().getCustomExtraJson();
                        LogHelper.log(TAG,
                                "dispatchOnReadFileInputStream dd:%s appId:%s payloadId:%s readCallBack:%s",
                                dd, appId, payloadId, readCallBack);
                        if (readCallBack != null) {
                            try {
                                // The offset is fixed at 0 here, unlike the file case, which
                                // forwards Payload.File.getOffset.
                                readCallBack.onReadFileInputStream(
                                        in, name, size,
                                        0L,
                                        customExtraJson, dd,
                                        appId, payloadId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    TrackerConfigHelperEx.getInstance().trackOnHandoffDataReceive(targetApps, payload.getId());
                } else {
                    // A null stream is reported to all read listeners as a read failure, and
                    // nothing is tracked.
                    LogHelper.log(TAG,
                            "onPayloadReceived onReadFileStream WiFiIoControl:%s stream is null; dispatchOnReadFailed dd:%s appId:%s payloadId:%s",
                            this, dd, targetApps, payload.getId());
                    dispatchOnReadFailed(dd,
                            ConnectBaseTools.getAppIdFromPayLoad(payload), payload.getId());
                }
                break;
            }
            default:
                break;
        }
    }


    @Override
    public void addReadCallBack(IWiFip2pIoControl.ReadCallBack readCallBack) {
        // A listener already present is not added again and only a log is written. A null listener
        // can be added once, and every dispatch loop skips it through its null check.
        if (!this.readCallBacks.contains(readCallBack)) {
            LogHelper.log(TAG, "addReadCallBack success; readCallBack:%s WiFiIoControl:%s",
                    readCallBack, this);
            this.readCallBacks.add(readCallBack);
        } else {
            LogHelper.log(TAG, "addReadCallBack failed; readCallBack:%s WiFiIoControl:%s",
                    readCallBack, this);
        }
    }

    /**
     * Removing a listener that is not in the list changes nothing beyond the log line.
     */
    public void removeReadCallBack(IWiFip2pIoControl.ReadCallBack readCallBack) {
        LogHelper.log(TAG, "removeReadCallBack readCallBack:%s WiFiIoControl:%s", readCallBack, this);
        this.readCallBacks.remove(readCallBack);
    }

    @Override
    public void close() {
        LogHelper.log(TAG, "close p2p io->");
        this.isClosed = true;
        this.writeCallBacks.clear();
        this.readCallBacks.clear();
        this.deviceControl = null;
    }

    /**
     * Notifies every read listener of a failed incoming payload; an exception from one listener is
     * printed, so the rest still run.
     */
    public final void dispatchOnReadFailed(String dd, String appId, long payloadId) {
        LogHelper.log(TAG, "dispatchOnReadFailed dd:%s appId:%s payloadId:%s mReadCallBacks.size:%s", dd, appId, payloadId, this.readCallBacks.size());
        for (IWiFip2pIoControl.ReadCallBack readCallBack : this.readCallBacks) {
            if (readCallBack != null) {
                try {
                    readCallBack.onReadFailure(dd, appId, payloadId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Static so the send paths can call it from lambdas and catch blocks. It only notifies and
     * leaves writeCallBacks unchanged; a null callback produces just the log line.
     */
    public static void dispatchOnWriteFailed(String dd, String appId, long payloadId, IWiFip2pIoControl.WriteCallBack writeCallBack) {
        LogHelper.log(TAG, "dispatchOnWriteFailed dd:%s appId:%s payloadId:%s writeCallBack:%s", dd, appId, payloadId, writeCallBack);
        if (writeCallBack != null) {
            try {
                writeCallBack.onWriteFailed(dd, appId, payloadId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public PayloadWrapper writeBytes(byte[] bs, String toInjectorInfo, String appId, IWiFip2pIoControl.WriteCallBack writeCallBack) {
        // A null bs is logged as the text null rather than hashed; otherwise the log shows the
        // array's content hash.
        LogHelper.log(TAG, "writeBytes bs.hashCode:%s serviceId:%s dd:%s ConnectWiFip2pBaseIoControl:%s",
                bs == null ? "null" : Arrays.hashCode(bs),
                this.serviceId, this.targetDeviceId, this);
        if (this.deviceControl != null) {
            // Same send flow as writeFile, with a bytes payload; toInjectorInfo takes the place
            // that extraInfo has in the other write methods.
            Payload payload = HandOffPackageTools.packageAppSendBytes(this.targetDeviceId, appId,
                    bs, 1, toInjectorInfo);
            // Stored before sending so the status-0, 301, 302 and 303 updates can resolve it by
            // payload id.
            if (writeCallBack != null) {
                this.writeCallBacks.put(payload.getId(), writeCallBack);
            }
            // As in the other write methods, an exception thrown while starting the send reports
            // failure right away through the catch block.
            try {
                this.deviceControl.getConnectClient().sendPayload(this.targetDeviceId,
                        this.serviceId, payload, 1).addOnSuccessListener((v) -> {
                    logInfo(ConnectWiFip2pBaseIoControl.this, "writeBytes dd：%s payloadId:%s success",
                            getTargetDeviceId(ConnectWiFip2pBaseIoControl.this), payload.getId());
                    TrackerConfigHelperEx.getInstance().trackOnHandoffDataSend(true, appId, payload.getId());
                }).addOnFailureListener((e) -> {
                    logInfo(ConnectWiFip2pBaseIoControl.this, "writeBytes dd：%s payloadId:%s e:%s failure",
                            getTargetDeviceId(ConnectWiFip2pBaseIoControl.this), payload.getId(), e.getMessage());
                    dispatchOnWriteFailedChecked(ConnectWiFip2pBaseIoControl.this,
                            getTargetDeviceId(ConnectWiFip2pBaseIoControl.this), appId, payload.getId(), writeCallBack);
                    TrackerConfigHelperEx.getInstance().trackOnHandoffDataSend(false, appId, payload.getId());
                });
            } catch (Exception e) {
                LogHelper.log(TAG, "writeBytes: Exception %s", e);
                ConnectWiFip2pBaseIoControl.dispatchOnWriteFailed(
                        this.targetDeviceId, appId, payload.getId(), writeCallBack);
            }
            // Built even after a caught send exception; the caller gets null only when close has
            // already run.
            return new PayloadWrapper(payload,
                    this.deviceControl.getConnectClient(),
                    this.targetDeviceId, this.serviceId);
        }
        return null;
    }

}
