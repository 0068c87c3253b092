/*
 * Connects note editing on this device with a paired device through the device-link SDK, in both
 * directions. Incoming SDK notifications update the init, connection and handoff state. Incoming
 * business requests go through handleCommandMessage, which checks the sender version, updates the
 * clock offset, routes by command id to a handler that answers "0" or "-1", and then records the
 * command's timestamp and selection. Outgoing commands flow dispatch → postRequest → post → the
 * SDK's async call, and file pushes are queued so duplicates are dropped. Every outcome reaches
 * the UI as an integer action through the single registered IActionCustomer, and received files
 * are saved on one background thread.
 */
package com.android.notes.synergy.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.notes.NotesApplication;
import com.android.notes.NotesBaseApplication;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.synergy.NoteSynergyHelper;
import com.android.notes.synergy.SynergyConstants;
import com.android.notes.synergy.SynergyNoteUtils;
import com.android.notes.synergy.SynergyService;
import com.android.notes.synergy.abstraction.IActionCustomer;
import com.android.notes.synergy.bean.CommandMessage;
import com.android.notes.synergy.bean.SynergyFile;
import com.android.notes.synergy.bean.SynergyNoteData;
import com.android.notes.synergy.bean.SynergyNoteInfo;
import com.android.notes.synergy.bean.SynergyNotesCardBean;
import com.android.notes.synergy.bean.message.DeleteNoteCommand;
import com.android.notes.synergy.bean.message.EditStateChangeCommand;
import com.android.notes.synergy.bean.message.ProofTimeCommand;
import com.android.notes.synergy.bean.message.PullFileCommand;
import com.android.notes.synergy.bean.message.PushFileCommand;
import com.android.notes.synergy.bean.message.PushNoteCommand;
import com.android.notes.synergy.bean.message.PushNotesCardNeanCommand;
import com.android.notes.synergy.bean.message.PushRequestNoteVersionCommand;
import com.android.notes.synergy.bean.message.ScreenStateCommand;
import com.android.notes.synergy.bean.message.StickTopCommand;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.LogUtils;
import com.android.notes.utils.GsonHelper;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.utils.DeviceUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.vivo.vsync.sdk.Callback;
import com.vivo.vsync.sdk.DeviceLinkManager;
import com.vivo.vsync.sdk.ErrorCode;
import com.vivo.vsync.sdk.IDataReceiver;
import com.vivo.vsync.sdk.VSyncClient;
import com.vivo.vsync.sdk.channel.RemoteInfo;
import com.vivo.vsync.sdk.data.IParcelData;
import com.vivo.vsync.sdk.data.Notification;
import com.vivo.vsync.sdk.data.Request;
import com.vivo.vsync.sdk.data.Response;
import com.vivo.vsync.sdk.device.ConnAction;
import com.vivo.vsync.sdk.device.ConnState;
import com.vivo.vsync.sdk.device.IDevice;
import com.vivo.vsync.sdk.device.WrapperDevice;
import com.vivo.vsync.sdk.device.WrapperStateChange;
import com.vivo.vsync.sdk.util.MessageUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

import com.android.notes.utils.AppSettingsUtils;

/**
 * 协同数据处理
 */
public class SynergyDataBridge {

    public static final String TAG = "Synergy_Notes";

    /**
     * Holds outgoing commands that are sent but not yet answered. Dispatch adds only command-3
     * file pushes, and each is removed in its response callback, so an equal push is dropped while
     * the first is still in flight.
     */
    private final ArrayList<CommandMessage> mCommandQueue = new ArrayList<>();

    private final Gson mGson = GsonHelper.getInstance().getGson();

    /**
     * One NoteInfo reused for every selection update: notifySelectionChanged overwrites its
     * selection fields and hands the same instance to the callback each time.
     */
    private final NoteInfo mSelectionWrapper;

    /**
     * Marks a coming disconnect as expected. It is set by cancel() and disconnectDevice() and
     * cleared on CONNECTED; while it is true, handleStateChanged skips action 17 and the
     * disconnect broadcast.
     */
    private volatile boolean mCancel;

    /**
     * Cleared when both sides are in view state, or when the other side reports a screen state
     * other than "true". Dispatch here does not read it; callers read it through isDispatchEnable.
     */
    private volatile boolean mDispatchEnable = true;

    /**
     * Clock offset in milliseconds between the two devices, rewritten by both proofTime overloads;
     * getTransmitMills adds it to local time.
     */
    private long mMistimingMills;

    /**
     * Last known connection state, written from device notifications, disconnectDevice and
     * getCurrentDeviceState.
     */
    private volatile ConnState mCurrentState = ConnState.DISCONNECTED;

    /**
     * Maps a request sequence id to its local send time so that dispatch's response handler can
     * report the round-trip duration; the entry is removed when its response arrives.
     */
    private final ConcurrentHashMap<String, Long> mRequestTimeRecorder = new ConcurrentHashMap<>();

    /**
     * True from posting a handoff until that handoff fails or cancel() runs; needCancelDockMessage
     * combines it with the live connection check.
     */
    private volatile boolean mHasSendHandoff = false;

    private final NotesApplication mContext;

    /**
     * Set when a handoff could not be sent because the SDK was not initialised or no device was
     * online. The init-success and device-online notifications resend the handoff when it is set.
     */
    private volatile boolean mNeedReSendHandoffRequest = false;

    /**
     * Written only by the SDK's init success and failure notifications; sendHandOffRequest and
     * sdkUseful both require it.
     */
    private volatile boolean mHasInitSuccess = false;

    /**
     * Latest timestamp seen for each command id, written after every validated incoming command;
     * positiveCommand compares against it to skip stale commands.
     */
    private final SparseArray<Long> mCommandTimestamps = new SparseArray<>();

    /**
     * App version code that the other device reported in command 10; it is zero until one arrives.
     */
    public int mTargetVersion;

    /**
     * Guid of the note last received from the other device; disconnectDevice resets it to empty.
     */
    private String mReceiverGuid = "";

    /**
     * Name of the file being edited locally. pushFiles skips this file, the pull filter receives
     * it, and saveSynergyFile refuses it, so an incoming copy cannot overwrite the open one.
     */
    private String mCurrentEditTuYaName = "";

    /**
     * KEEP TRACK OF THE CALLBACK OBJECT
     */
    private IActionCustomer<NoteInfo, Integer> mCallback;

    /**
     * Single daemon thread, so received files are saved one at a time in arrival order, off the
     * SDK callback thread.
     */
    private final ExecutorService mSaveFileExecutor;

    /**
     * export the dataReceiver implement
     *
     */
    private final IDataReceiver dataReceiver = new IDataReceiver() {
        // Routes SDK notifications by action string. The whole switch is wrapped, so an exception,
        // such as a failed cast of subData, is logged and not thrown back into the SDK.
        @Override
        public void onReceiveNotification(Notification notification) {
            try {
                LogUtils.info(TAG, "(SynergyDataBridge.java:169) <onReceiveNotification> " + notification.getAction());
                String action = notification.getAction();
                switch (action) {
                    case "ACTION_INIT_SUCCESS":
                        // The flag is set before the resend below so that sendHandOffRequest
                        // passes its init check instead of deferring the request again.
                        mHasInitSuccess = true;
                        callback(null, 22);
                        if (mNeedReSendHandoffRequest) {
                            mNeedReSendHandoffRequest = false;
                            sendHandOffRequest(NoteSynergyHelper.getInstance().getSendHandOffGuid());
                        }
                        break;
                    case "ACTION_INIT_FAIL":
                        mHasInitSuccess = false;
                        callback(null, 23);
                        break;
                    case "ACTION_DEVICE_DYNAMIC":
                        LogUtils.info(TAG, "<onReceiveNotification> 状态变化");
                        WrapperStateChange stateChange = (WrapperStateChange) notification.getSubData();
                        IDevice device = null;
                        if (stateChange != null) {
                            device = stateChange.getDevice();
                            // connectVCD only reports statistics. State handling needs a device,
                            // so a change without one leaves mCurrentState untouched.
                            connectVCD(stateChange.getConnAction());
                        }
                        if (device != null) {
                            mCurrentState = device.getConnState();
                            LogUtils.info(TAG, "<onReceiveNotification> mCurrentState = " + mCurrentState);
                            handleStateChanged();
                        }
                        break;
                    case "ACTION_DEVICE_BUSINESS_DATA":
                        LogUtils.info(TAG, "<onReceiveNotification> 业务notification");
                        break;
                    case "ACTION_DEVICE_FOUND":
                        LogUtils.info(TAG, "<onReceiveNotification> 发现设备");
                        break;
                    case "ACTION_HANDOFF_ONLINE":
                        WrapperDevice onlineDevice = (WrapperDevice) notification.getSubData();
                        LogUtils.info(TAG, "<onReceiveNotification> 新设备上线：" + onlineDevice);
                        List<IDevice> devices = DeviceLinkManager.getInstance().getDevices();
                        // A resend is attempted only when the SDK lists at least one device and an
                        // earlier send was deferred; the flag is not cleared here.
                        if (devices != null && devices.size() > 0) {
                            LogUtils.info(TAG, "online device sendHandOffRequest RE ");
                            if (mNeedReSendHandoffRequest) {
                                sendHandOffRequest(NoteSynergyHelper.getInstance().getSendHandOffGuid());
                            }
                        }
                        break;
                    case "ACTION_HANDOFF_OFFLINE":
                        LogUtils.info(TAG, "<onReceiveNotification> 新设备下线：" + (WrapperDevice) notification.getSubData());
                        break;
                    case "ACTION_DOCK_INTENT":
                        LogUtils.info(TAG, "SynergyDataBridge <onReceiveNotification> dock拉起");
                        // Dock launches reach the UI only on tablets.
                        if (SynergyNoteUtils.isTablet()) {
                            callback(null, 7);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "<onReceiveNotification> ", e);
            }
        }

        // Only business-data requests are handled; requests with any other action get no response
        // from this receiver.
        @Override
        public void onReceiveRequest(Request request) {
            try {
                LogUtils.info(TAG, " <onReceiveRequest> : " + request.toString() + ", subData = "
                        + (request.subData != null ? request.subData.toString() : "null") + ", heard = " + request.dataParams);
                String action = request.getAction();
                if ("ACTION_DEVICE_BUSINESS_DATA".equals(action)) {
                    IParcelData subData = request.getSubData();
                    handleCommandMessage(request, subData);
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "<onReceiveRequest> ", e);
            }
        }
    };

    private String mTargetEditState = "edit";

    /**
     * 是否查看了
     */
    private String mEditState = "edit";

    /**
     * 镜像端发生错误的图片池子
     */
    private final ConcurrentHashMap<String, Integer> mFileErrorPool = new ConcurrentHashMap<>();

    /**
     * Registers the data receiver first, then builds the save executor and the shared selection
     * holder from the application instance.
     */
    public SynergyDataBridge() {
        initServer();
        mSaveFileExecutor = new ScheduledThreadPoolExecutor(1,
                new BasicThreadFactory.Builder().namingPattern("SynergySaveFile-%d").daemon(true).build());
        mContext = NotesBaseApplication.getInstance();
        mSelectionWrapper = new NoteInfo(mContext);
    }

    /**
     * Assembles an SDK request. A null header is replaced by defaultHeader, and the header travels
     * as its JSON string in dataParams.
     */
    private Request buildRequest(String action, JsonObject header, final CommandMessage command, RemoteInfo remoteInfo) {
        LogUtils.info(TAG, "<buildRequest> action : " + action + ", header =" + header
                + ", subData =" + (command != null ? command.toString() : "null")
                + ", remoteInfo = " + (remoteInfo != null ? remoteInfo.toString() : "null"));

        return new Request.Builder()
                .action(action)
                .remoteInfo(remoteInfo)
                .dataParams(safeDataParams(header))
                .subData(command)
                .build();
    }

    /**
     * Every result reaches the UI through the one registered IActionCustomer with an integer
     * action code; when none is registered the event is dropped.
     */
    private void callback(NoteInfo info, @SynergyConstants.Action int action) {
        if (mCallback != null) {
            mCallback.onAction(info, action);
        }
    }

    /**
     * Rejects a null bean or one without a notes guid. Otherwise it notifies the UI with a
     * recovered NoteInfo as action 24, then updates the local note list.
     */
    private void callbackNotesCardBean(SynergyNotesCardBean notesCardBean) {
        if (notesCardBean == null) {
            LogUtils.warn(TAG, "callbackNotesCardBean notesCardBean is null!");
            return;
        }
        if (TextUtils.isEmpty(notesCardBean.notesGuid)) {
            LogUtils.warn(TAG, "callbackNotesCardBean invalid notesGuid!");
            return;
        }
        callback(SynergyNoteUtils.recoverNoteInfo(notesCardBean), 24);
        SynergyNoteUtils.updateNoteList(notesCardBean);
    }

    /**
     * Transfer stops only when both this side and the other are in view state. Both setters call
     * this check, so whichever change completes the pair triggers the disconnect.
     */
    private void checkEditState() {
        LogUtils.info(TAG, "SynergyDataBridge <checkEditState> mEditState: " + mEditState + ", mTargetEditState: " + mTargetEditState);
        if ("view".equals(mEditState) && "view".equals(mTargetEditState)) {
            // 两端均处于查看状态, 不再传输数据
            mDispatchEnable = false;
            // 断开连接
            disconnectDevice();
        }
    }

    /**
     * Asks the other device for each listed file that the helper reports as absent locally.
     * Nothing is sent when the filtered list is empty.
     */
    private void checkLocalFiles(SynergyNoteInfo noteInfo, ArrayList<SynergyFile> files) {
        ArrayList<SynergyFile> needPullFile = SynergyNoteUtils.filterNotExistSafe(files, mCurrentEditTuYaName);
        LogUtils.info(TAG, "<checkLocalFiles> 拉取文件：" + needPullFile);
        if (needPullFile.size() > 0) {
            dispatch(new PullFileCommand(noteInfo.getId(), needPullFile));
        }
    }

    /**
     * Reports whether a command-3 file push with an equal message is already waiting in the queue;
     * every other command returns false.
     */
    private boolean contains(CommandMessage command) {
        if (command.command != 3) {
            return false;
        }
        if (!(command instanceof PushFileCommand)) {
            return false;
        }
        for (CommandMessage msg : mCommandQueue) {
            if (msg instanceof PushFileCommand) {
                PushFileCommand message = (PushFileCommand) msg;
                if (message.message != null && message.message.equals(command.message)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Built fresh on each send, so requests target whatever device the SDK reports at that moment.
     */
    private RemoteInfo currentRemoteInfo() {
        RemoteInfo remoteInfo = new RemoteInfo();
        remoteInfo.setDeviceId(DeviceLinkManager.getInstance().getNowDeviceId());
        remoteInfo.setServiceId("com.android.notes.SYNERGY");
        return remoteInfo;
    }

    /**
     * Header used for every business request and handoff: the service id plus a timeout value of
     * 10000.
     */
    private JsonObject defaultHeader() {
        JsonObject header = new JsonObject();
        header.addProperty("SERVICE_ID", "com.android.notes.SYNERGY");
        header.addProperty("KEY_TIME_OUT", 10000);
        return header;
    }

    /**
     * Answers the request with an error when the command or its message text is null, so callers
     * can simply return when this is true.
     */
    private boolean emptyMessage(Request request, CommandMessage command) {
        if (command == null || command.message == null) {
            responseError(request);
            LogUtils.info(TAG, "<emptyMessage> command or message is NULL!");
            return true;
        }
        return false;
    }

    /**
     * Local time shifted by the measured offset; for example, an offset of 500 turns a local
     * 1,000,000 into 1,000,500.
     */
    private long getTransmitMills() {
        return System.currentTimeMillis() + mMistimingMills;
    }

    /**
     * Validates the type, rejects senders below version 1, updates the clock offset and routes by
     * command id, then records the timestamp and applies any selection. Each handler must answer
     * the request itself; an unknown id is answered with "-1".
     */
    private void handleCommandMessage(Request request, IParcelData subData) {
        LogUtils.info(TAG, "<handleCommandMessage> " + request);
        if (subData == null) {
            LogUtils.info(TAG, "<handleCommandMessage> Invalid data: data is NULL!");
            return;
        }

        if (!(subData instanceof CommandMessage)) {
            LogUtils.info(TAG, "<handleCommandMessage> Invalid data: Un-support!");
            return;
        }
        CommandMessage command = (CommandMessage) subData;
        // An incompatible sender gets an error response and is disconnected before anything else
        // in its command is read.
        if (illegalVersionCheck(command)) {
            LogUtils.info(TAG, "(SynergyDataBridge.java:441) <handleCommandMessage> 版本较低，数据不兼容");
            callback(null, 21);
            responseError(request);
            disconnectDevice();
            return;
        }
        int commandId = command.command;
        long timestamp = command.timestamp;

        // Runs for every command, so the offset follows the latest sender timestamp; command 0 may
        // then overwrite it with an explicit time.
        proofTime(command);

        switch (commandId) {
            case 0:
                LogUtils.info(TAG, "<handleCommandMessage> 对齐时间 " + timestamp);
                proofTime(request, subData);
                break;

            case 1:
                LogUtils.info(TAG, "<handleCommandMessage> 收到便签 " + timestamp);
                onReceiveNote(request, subData);
                break;

            case 3:
                LogUtils.info(TAG, "<handleCommandMessage> 收到文件 " + timestamp);
                onReceiveFile(request, subData);
                break;

            case 2:
                LogUtils.info(TAG, "<handleCommandMessage> 被拉取文件 " + timestamp);
                responsePullFilesRequest(request, subData);
                break;

            case 4:
                LogUtils.info(TAG, "<handleCommandMessage> 屏幕状态变更 " + timestamp);
                onOppositeDeviceScreenStateChange(request, subData);
                break;

            case 5:
                LogUtils.info(TAG, "<handleCommandMessage> 删除便签 " + timestamp);
                onDeleteNote(request, subData);
                break;

            case 6:
                LogUtils.info(TAG, "<handleCommandMessage> 编辑态变化 " + timestamp);
                onTargetEditState(request, subData);
                break;

            case 7:
                LogUtils.info(TAG, "<handleCommandMessage> 置顶状态 " + timestamp);
                onStickStatusChanged(request, subData);
                break;
            case 8:
                LogUtils.info(TAG, "<handleCommandMessage> 列表状态修改 " + timestamp);
                onNoteCardBeanChanged(request, subData);
                break;
            case 9:
                LogUtils.info(TAG, "<handleCommandMessage>   请求笔记信息 " + timestamp);
                responseSuccess(request);
                callback(null, 7);
                break;
            case 10:
                LogUtils.info(TAG, "<handleCommandMessage>   请求笔记版本信息 " + timestamp);
                onReceiveNoteVersion(request, subData);
                break;
            default:
                LogUtils.info(TAG, "<handleCommandMessage> UnSupport CommandMessage! " + timestamp);
                response(request, "-1");
                break;
        }

        // Stored after the handler has run, so the handler's positiveCommand check compared
        // against the previous command with the same id.
        mCommandTimestamps.put(commandId, timestamp);

        // The selection is applied for every command that passed validation, whatever its id.
        notifySelectionChanged(command);
    }

    /**
     * Maps the newest connection state to UI actions; any state other than connected,
     * disconnecting or disconnected is ignored.
     */
    private void handleStateChanged() {
        switch (mCurrentState) {
            case CONNECTED:
                // 通知UI
                callback(null, 7);
                // The session's service takes the device's notes from here on (it saves them while
                // no editor is bound to it).
                Context context = NotesBaseApplication.getInstance();
                ContextCompat.startForegroundService(context, new Intent(context, SynergyService.class));
                // 发送广播出去
                sendConnectBroadcast();
                // Clearing the flag on connect means a later drop that cancel() or
                // disconnectDevice() did not start is reported as unexpected.
                mCancel = false;
                break;
            case DISCONNECTING:
            case DISCONNECTED:
                callback(null, 8);
                // Action 8 is sent on every disconnect. Action 17 and the broadcast follow only
                // for a drop that neither cancel() nor disconnectDevice() started.
                if (!mCancel) {
                    callback(null, 17);
                    sendDisconnectBroadcast();
                }
                break;
            default:
                break;
        }
    }

    /**
     * A null command counts as compatible; any version below 1, for example 0, is rejected.
     */
    private boolean illegalVersionCheck(CommandMessage commandMessage) {
        if (commandMessage == null) {
            return false;
        }

        return commandMessage.version < 1;
    }

    /**
     * A selectionLocation of -1 means the command carries no selection. Any other value updates
     * the shared wrapper and sends action 14.
     */
    private void notifySelectionChanged(CommandMessage commandMessage) {
        int contentLength = commandMessage.selectionLocation;
        if (-1 != contentLength) {
            mSelectionWrapper.setSelectionLocation(contentLength);
            mSelectionWrapper.setSelectionStart(commandMessage.selectionStart);
            mSelectionWrapper.setSelectionEnd(commandMessage.selectionEnd);
            callback(mSelectionWrapper, 14);
        }
    }

    /**
     * Answers success before parsing, so a message that fails to parse is only logged while the
     * sender still sees success.
     */
    private void onDeleteNote(Request request, IParcelData subData) {
        if (subData instanceof DeleteNoteCommand) {
            DeleteNoteCommand message = (DeleteNoteCommand) subData;
            // 已经接收到消息, 必须立马回复
            responseSuccess(request);
            // 再进行处理
            try {
                String msg = message.message;
                SynergyNoteInfo info = mGson.fromJson(msg, SynergyNoteInfo.class);
                callback(SynergyNoteUtils.recoverNoteInfo(info), 12);
            } catch (Exception e) {
                LogUtils.error(TAG, "<onDeleteNote> run exception", e);
            }
            LogUtils.info(TAG, "SynergyDataBridge <onDeleteNote> success");
        } else {
            responseError(request);
        }
    }

    /**
     * Once the type matches, the sender is answered with success; parse and callback failures are
     * only logged.
     */
    private void onNoteCardBeanChanged(Request request, IParcelData subData) {
        if (subData instanceof PushNotesCardNeanCommand) {
            PushNotesCardNeanCommand message = (PushNotesCardNeanCommand) subData;
            try {
                SynergyNotesCardBean notesCardBean = mGson.fromJson(message.message, SynergyNotesCardBean.class);
                LogUtils.info(TAG, "onNoteCardBeanChanged message: " + notesCardBean);
                callbackNotesCardBean(notesCardBean);
            } catch (Exception e) {
                LogUtils.error(TAG, "<onNoteCardBeanChanged> run exception", e);
            }
            // 拿到数据, 成功响应
            responseSuccess(request);
        } else {
            responseError(request);
        }
    }

    /**
     * Only the text "true", in any letter case, enables dispatch; any other text disables it. A
     * command older than the last one with this id is answered but not applied.
     */
    private void onOppositeDeviceScreenStateChange(Request request, IParcelData subData) {
        if (!(subData instanceof ScreenStateCommand)) {
            LogUtils.info(TAG, "<responsePullFilesRequest> Invalid data: not ScreenStateCommand!");
            responseError(request);
            return;
        }

        CommandMessage message = (ScreenStateCommand) subData;
        if (emptyMessage(request, message)) {
            return;
        }

        if (positiveCommand(message.command, message.timestamp)) {
            String msg = message.message;
            mDispatchEnable = msg != null && msg.equalsIgnoreCase("true");
            callback(null, mDispatchEnable ? 10 : 9);
        }
        // 拿到数据, 成功响应
        responseSuccess(request);
    }

    /**
     * Replies success once the command carries a message, then passes the attached temporary file
     * and its parsed description to saveSynergyFile, which copies the file in the background.
     */
    private void onReceiveFile(Request request, IParcelData subData) {
        if (!(subData instanceof PushFileCommand)) {
            LogUtils.info(TAG, "<responsePullFilesRequest> Invalid data: not PushFileCommand!");
            responseError(request);
            return;
        }

        PushFileCommand command = (PushFileCommand) subData;
        if (emptyMessage(request, command)) {
            LogUtils.info(TAG, "SynergyDataBridge <onReceiveFile> error: emptyMessage");
            return;
        }
        // 拿到数据, 成功响应
        responseSuccess(request);
        try {
            SynergyFile synergyFile = mGson.fromJson(command.message, SynergyFile.class);
            // 存档
            saveSynergyFile(command.file, synergyFile);
        } catch (Exception e) {
            LogUtils.error(TAG, "<onReceiveFile> run exception", e);
        }
    }

    /**
     * Success is sent before the payload is parsed. A parsed note updates the receiver guid and
     * the target edit state, goes to the UI as action 6, and then triggers a pull of any listed
     * files missing locally.
     */
    private void onReceiveNote(Request request, IParcelData subData) {
        if (!(subData instanceof PushNoteCommand)) {
            LogUtils.info(TAG, "<responsePullFilesRequest> Invalid data: not PushNoteCommand!");
            responseError(request);
            return;
        }

        PushNoteCommand command = (PushNoteCommand) subData;
        if (emptyMessage(request, command)) {
            return;
        }
        // 拿到数据, 成功响应
        responseSuccess(request);
        String message = command.message;
        try {
            SynergyNoteData data = mGson.fromJson(message, SynergyNoteData.class);
            SynergyNoteInfo info = data.content;
            ArrayList<SynergyFile> files = data.files;
            LogUtils.info(TAG, "<onReceiveNote> noteId = " + info.getId() + ", guid: " + info.guid + ", uri: " + info.uri);
            mReceiverGuid = info.guid;
            NoteInfo noteInfo = SynergyNoteUtils.recoverNoteInfo(info);
            // Setting the target state here can disconnect at once if both sides are now in view
            // state.
            setTargetEditState(noteInfo.getEditState());
            callback(noteInfo, 6);
            checkLocalFiles(info, files);
        } catch (Exception e) {
            LogUtils.error(TAG, "<onReceiveNote> run exception", e);
        }
    }

    /**
     * Records the version code that the other device sends in command 10; this handler does not
     * run the empty-message check.
     */
    private void onReceiveNoteVersion(Request request, IParcelData subData) {
        if (!(subData instanceof PushRequestNoteVersionCommand)) {
            responseError(request);
            return;
        }
        PushRequestNoteVersionCommand command = (PushRequestNoteVersionCommand) subData;
        mTargetVersion = command.mAPPVersionCode;
        LogUtils.info(TAG, "<onReceiveNoteVersion>   padVersion " + mTargetVersion);
        // 拿到数据, 成功响应
        responseSuccess(request);
    }

    /**
     * A stale command, one with an older timestamp than the last with this id, is answered with
     * success but not applied. A fresh one goes to the UI as action 19.
     */
    private void onStickStatusChanged(Request request, IParcelData subData) {
        if (subData instanceof StickTopCommand) {
            CommandMessage command = (StickTopCommand) subData;
            try {
                if (positiveCommand(command.command, command.timestamp)) {
                    SynergyNoteInfo noteInfo = mGson.fromJson(command.message, SynergyNoteInfo.class);
                    callback(SynergyNoteUtils.recoverNoteInfo(noteInfo), 19);
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "<onStickStatusChanged> run exception", e);
            }

            // 拿到数据, 成功响应
            responseSuccess(request);
        } else {
            responseError(request);
        }
    }

    /**
     * Fresh edit-state text passes through safeTargetState, so an unrecognised value keeps the
     * current target state.
     */
    private void onTargetEditState(Request request, IParcelData subData) {
        if (subData instanceof EditStateChangeCommand) {
            CommandMessage message = (EditStateChangeCommand) subData;
            if (positiveCommand(message.command, message.timestamp)) {
                setTargetEditState(message.message);
            }
            responseSuccess(request);
        } else {
            responseError(request);
        }
    }

    /**
     * True unless a newer command with the same id was already handled. For example, a stored 2000
     * against an incoming 1500 gives false, while an incoming 2000 still counts as fresh.
     */
    private boolean positiveCommand(int command, long timestamp) {
        Long record = mCommandTimestamps.get(command);
        boolean overdue = record != null && record > timestamp;
        LogUtils.info(TAG, "<overdueCommand> OVERDUE ? " + overdue);
        return !overdue;
    }

    /**
     * 同一文件发送失败三次后回调通知, 并重新计数
     *
     */
    private void pushFiles(long noteId, ArrayList<SynergyFile> files) {
        // A null list from parsing sends nothing.
        if (files == null) {
            return;
        }
        for (SynergyFile file : files) {
            LogUtils.info(TAG, "SynergyDataBridge <pushFiles> 传输文件 file: " + file.absolutePath + " , mCurrentEditTuYaName = " + mCurrentEditTuYaName);
            // When a file matches the doodle being edited, it is skipped, and the files after it
            // in the list are still pushed.
            if (file.fileName.equals(mCurrentEditTuYaName)) {
                LogUtils.info(TAG, " pushFile return");
                continue;
            }
            // Each file is sent as its own command 3, and failures are counted per file name. The
            // first and second failures store 1 and 2, the third sends action 18 and stores 0, and
            // the fourth starts again at 1. Successful sends leave the count as it is.
            dispatch(new PushFileCommand(noteId, file), response -> {
                String name = file.fileName;
                LogUtils.info(TAG, "SynergyDataBridge <pushFiles> fileName = " + name + "; response.code = " + response.getCode());
                if (response.getCode() != ErrorCode.SUCCESS.getCode() && name != null) {
                    Integer e = mFileErrorPool.get(name);
                    if (e == null) {
                        mFileErrorPool.put(name, 1);
                    } else {
                        int time = e + 1;
                        if (time >= 3) {
                            callback(null, 18);
                            time = 0;
                        }
                        mFileErrorPool.put(name, time);
                    }
                }
            });
        }
    }

    /**
     * Offset is local receive time minus the sender's timestamp, so it includes transit delay; for
     * example, a command stamped 10,000 and received at 10,300 gives 300.
     */
    private void proofTime(CommandMessage command) {
        // 更新差值
        mMistimingMills = System.currentTimeMillis() - command.timestamp;
    }

    /**
     * On non-tablets the message is parsed as the other device's clock in milliseconds, and the
     * offset becomes remote minus local; for example, 5,000 against a local 4,800 gives 200.
     * Unparseable text keeps the earlier offset, and the request is still answered with success.
     */
    private void proofTime(Request request, IParcelData subData) {
        try {
            if (subData instanceof ProofTimeCommand && !SynergyNoteUtils.isTablet()) {
                String message = ((ProofTimeCommand) subData).message;
                mMistimingMills = Long.parseLong(message) - System.currentTimeMillis();
            }
        } catch (NumberFormatException e) {
            LogUtils.error(TAG, "<proofTime> run exception", e);
        }

        responseSuccess(request);
    }

    /**
     * Sends a response whose body is "0" for success or "-1" for error, with no sub-data attached.
     */
    private void response(Request request, String respDataStr) {
        Response response = MessageUtil.responseData(request, respDataStr);
        response.setSubData(null);
        DeviceLinkManager.getInstance().onResponse(response);
    }

    private void responseError(Request request) {
        if (null != request) {
            response(request, "-1");
        }
    }

    /**
     * Answers success, parses the requested file list, then pushes each file back under the note
     * id from the command; parse errors are only logged, since success was already sent.
     */
    private void responsePullFilesRequest(Request request, IParcelData subData) {
        if (!(subData instanceof PullFileCommand)) {
            LogUtils.info(TAG, "<responsePullFilesRequest> Invalid data: not PullFileCommand!");
            responseError(request);
            return;
        }
        PullFileCommand command = (PullFileCommand) subData;
        if (emptyMessage(request, command)) {
            return;
        }
        // 拿到数据, 成功响应
        responseSuccess(request);

        // 解析被拉取的文件列表
        String message = command.message;
        Type type = new TypeToken<ArrayList<SynergyFile>>() {
        }.getType();
        try {
            ArrayList<SynergyFile> files = mGson.fromJson(message, type);
            LogUtils.info(TAG, "SynergyDataBridge <responsePullFilesRequest> files: " + files);
            // 传送文件
            pushFiles(command.currentNoteId, files);
        } catch (Exception e) {
            LogUtils.error(TAG, "<responsePullFilesRequest> run exception", e);
        }
    }

    private void responseSuccess(Request request) {
        if (null != request) {
            response(request, "0");
        }
    }

    private String safeDataParams(JsonObject header) {
        header = header == null ? defaultHeader() : header;
        return header.toString();
    }

    /**
     * Strips double quotes so that a JSON-quoted value still matches. Only view, add and edit are
     * accepted; null or any other text returns the current target state.
     */
    private String safeTargetState(String rawTargetState) {
        if (rawTargetState != null && rawTargetState.contains("\"")) {
            rawTargetState = rawTargetState.replace("\"", "");
        }
        LogUtils.info(TAG, "(SynergyDataBridge.java:925) <safeTargetState> state is " + rawTargetState);
        return "view".equals(rawTargetState)
                || "add".equals(rawTargetState)
                || "edit".equals(rawTargetState) ?
                rawTargetState : mTargetEditState;
    }

    /**
     * Checks that run right away reject a missing name, a name that is more than one plain path
     * component, and the file named by mCurrentEditTuYaName. All copying runs later on the save
     * thread.
     */
    private void saveSynergyFile(File tempFile, SynergyFile synergyFile) {
        if (synergyFile == null || synergyFile.fileName == null) {
            LogUtils.info(TAG, "<saveSynergyFile> Failed! synergyFile is null");
            return;
        }

        if (!isPlainFileName(synergyFile.fileName)) {
            LogUtils.info(TAG, "<saveSynergyFile> Failed! invalid fileName :" + synergyFile.fileName);
            return;
        }

        if (synergyFile.fileName.equals(mCurrentEditTuYaName)) {
            LogUtils.info(TAG, "<saveSynergyFile> Failed! tuya being edit now :" + synergyFile.fileName);
            return;
        }
        AppSettingsUtils.recordFileAccess(synergyFile.fileName);
        // 在后台线程保存文件
        final Runnable command = () -> {
            // Thumbnail and cache cleanup for this name run before the temp file is checked, so
            // they also happen when the command carried no usable file.
            SynergyNoteUtils.cleanThumbFile(synergyFile);
            // 清除缓存
            SynergyNoteUtils.clearCacheHalf(synergyFile.fileName);
            if (tempFile == null || !tempFile.exists() || !tempFile.isFile()) {
                return;
            }
            if (!tempFile.exists() || !tempFile.isFile()) {
                LogUtils.info(TAG, "SynergyDataBridge <saveSynergyFile> fileLocal note exists");
                return;
            }

            // real file
            File realFile = SynergyNoteUtils.createTargetFile(synergyFile.fileName, synergyFile.fileType, true);
            // 缩略图
            File thumb = SynergyNoteUtils.createTargetFile(synergyFile.fileName, synergyFile.fileType, false);
            // 保存真实的文件
            FileUtils.copyFileByChannel(tempFile, realFile);
            // 保存缩略图到缩略图目录下
            FileUtils.copyFileByChannel(tempFile, thumb);
            // 删除文件
            boolean delete = tempFile.delete();
            LogUtils.info(TAG, "SynergyDataBridge <saveSynergyFile> delete temp file " + delete);
            try {
                // The UI gets action 11 only after a 100 ms pause that follows the copies and the
                // deletion of the temp file.
                Thread.sleep(100);
            } catch (Exception e) {
                LogUtils.error(TAG, "<run> run exception", e);
            }
            callback(null, 11);
        };

        mSaveFileExecutor.execute(command);
    }

    /**
     * Accepts only a bare file name. For example, "a.png" passes, while "", ".", "..", "dir/a.png"
     * and "dir\a.png" all fail, so the name cannot carry a directory part.
     */
    private boolean isPlainFileName(String fileName) {
        return !fileName.isEmpty()
                && !".".equals(fileName)
                && !"..".equals(fileName)
                && fileName.indexOf('/') < 0
                && fileName.indexOf('\\') < 0
                && new File(fileName).getName().equals(fileName);
    }

    /**
     * Local in-app broadcast, sent when a connection is established.
     */
    private void sendConnectBroadcast() {
        LocalBroadcastManager.getInstance(NotesBaseApplication.getInstance().getApplicationContext()).sendBroadcast(
                new Intent("com.android.notes.action.SYNERGY_DAZE_CANCEL"));
    }

    private void sendDisconnectBroadcast() {
        LocalBroadcastManager.getInstance(NotesBaseApplication.getInstance().getApplicationContext()).sendBroadcast(
                new Intent("com.android.notes.action.SYNERGY_DISCONNECT"));
    }

    /**
     * subscribe imply
     *
     * @param callback the callback to be invoked
     */
    public void addOnSynergyReceiveCallback(IActionCustomer<NoteInfo, Integer> callback) {
        // Only one receiver is kept: a later call replaces the earlier one, and passing null
        // silences all callbacks.
        mCallback = callback;
    }

    /**
     * Marks the coming disconnect as expected and clears the handoff flag, so
     * needCancelDockMessage then returns false.
     */
    public void cancel() {
        mCancel = true;
        mHasSendHandoff = false;
    }

    public void cancelDockMessage() {
        DeviceLinkManager.getInstance().cancelDockMessage();
    }

    /**
     * Clears any deferred handoff resend, then cancels the dock message; it does not test the
     * condition it logs.
     */
    public void cancelDockMessageIfNeed() {
        LogUtils.info(TAG, "<cancelDockMessageIfNeed> " + mHasSendHandoff + " && !" + hasConnected());
        mNeedReSendHandoffRequest = false;
        LogUtils.info(TAG, "(SynergyDataBridge.java:1277) <cancelDockMessageIfNeed> cancelDockMessage");
        DeviceLinkManager.getInstance().cancelDockMessage();
    }

    /**
     * Without a current device nothing changes, not even mCancel or the stored state. Otherwise
     * mCancel is set before the SDK disconnect, so the resulting state notification skips action
     * 17 and the broadcast. Action 8 is sent here except on special devices.
     */
    public void disconnectDevice() {
        LogUtils.info(TAG, "SynergyDataBridge <disconnectDevice> start");
        IDevice device = DeviceLinkManager.getInstance().getNowDevice();
        if (device == null) {
            LogUtils.info(TAG, "<disconnectDevice> failed, currentDevice is null");
            return;
        }
        mCancel = true;
        DeviceLinkManager.getInstance().disconnectDevice(device);
        mCurrentState = ConnState.DISCONNECTED;
        mReceiverGuid = "";
        if (!DeviceUtils.isSpecialDevice()) {
            callback(null, 8);
        }
        LogUtils.info(TAG, "SynergyDataBridge <disconnectDevice> end");
    }

    /**
     * 获取当前设备连接状态
     *
     * @return 链接状态
     */
    public ConnState getCurrentDeviceState() {
        // Asks the SDK on each call and overwrites mCurrentState with the answer; a missing device
        // counts as disconnected.
        IDevice device = DeviceLinkManager.getInstance().getNowDevice();

        if (device == null) {
            LogUtils.info(TAG, "<getCurrentDeviceState>  nowDevice  is null");
        } else {
            LogUtils.info(TAG, "<getCurrentDeviceState>  nowDevice.getConnState() = " + device.getConnState());
        }
        mCurrentState = device != null ? device.getConnState() : ConnState.DISCONNECTED;
        return mCurrentState;
    }

    public long getMistimingMills() {
        return mMistimingMills;
    }

    /**
     * return current receiver guid
     *
     * @return current guid
     */
    public String getReceiverGuid() {
        return mReceiverGuid;
    }

    public String getTargetEditState() {
        return mTargetEditState;
    }

    /**
     * 是否已连接
     *
     * @return true/false
     */
    public boolean hasConnected() {
        // Each call asks the SDK through getCurrentDeviceState, so it also refreshes
        // mCurrentState.
        return ConnState.CONNECTED.equals(getCurrentDeviceState());
    }

    public void initServer() {
        LogUtils.info(TAG, "<initServer> ");
        DeviceLinkManager.getInstance().registerDataReceiver(dataReceiver);
    }

    public boolean isDispatchEnable() {
        return mDispatchEnable;
    }

    /**
     * 是否需要手动取消
     *
     * @return true 取消
     */
    public boolean needCancelDockMessage() {
        // True while a handoff has been sent but no device is connected yet.
        return mHasSendHandoff && !hasConnected();
    }

    /**
     * Fire-and-forget form: the response still goes through the queue removal and statistics of
     * the two-argument form.
     */
    public void dispatch(final CommandMessage command) {
        dispatch(command, response -> {
        });
    }

    /**
     * Drops a null command and any command equal to a pending file push. It queues command-3
     * pushes, stamps the local send time and posts. The response handler then unqueues the
     * command, forwards the response and reports the result and duration.
     */
    public void dispatch(final CommandMessage command, Callback callback) {
        if (command == null) {
            LogUtils.info(TAG, "<dispatch> command is NULL, pls check!");
            return;
        }

        if (mCommandQueue.contains(command)) {
            LogUtils.info(TAG, "<dispatch> Command already in queue ：" + command.getObjectName());
            return;
        }

        if (command.command == 3) {
            mCommandQueue.add(command);
        }
        command.timestamp = System.currentTimeMillis();

        postRequest(command, response -> {
            mCommandQueue.remove(command);

            if (callback != null) {
                callback.onResponse(response);
            }
            String serSeqId = response.getSeqId();
            long duration = 0;
            if (null != serSeqId) {
                Long serTime = mRequestTimeRecorder.get(serSeqId);
                if (null != serTime) {
                    // Duration is whole seconds rounded from milliseconds; for example, 2,600 ms
                    // gives 3 and 400 ms gives 0. Without a recorded send time it stays 0.
                    duration = Math.round((System.currentTimeMillis() - serTime) / 1000.0);
                    mRequestTimeRecorder.remove(serSeqId);
                }
            }
            LogUtils.info(TAG, "SynergyDataBridge <dispatch> 058|001|223|040 response _" + serSeqId + ", code:" + response.getCode() + ", duration: " + duration);
            StatisticsUtils.report("058|001|223|040", true, "result", (response.getCode() == ErrorCode.SUCCESS.getCode() ? "1" : "2"),
                    "fail_reason", response.getCode() + "", "time", duration + "");
        });
    }

    /**
     * Sends asynchronously; the callback runs when the SDK delivers the response.
     */
    public void post(Request request, Callback callback) {
        LogUtils.info(TAG, "request : " + request.toString());
        VSyncClient.getInstance().callAsync(request, callback);
    }

    /**
     * The send time is recorded under the sequence id before posting, so the response handler in
     * dispatch can compute the duration.
     */
    public void post(String action, final JsonObject header, final CommandMessage command, RemoteInfo remoteInfo, Callback callback) {
        Request request = buildRequest(action, header, command, remoteInfo);
        if (null != request.getSeqId()) {
            mRequestTimeRecorder.put(request.getSeqId(), System.currentTimeMillis());
        }
        post(request, callback);
    }

    /**
     * Every command goes out as business data, with the default header, to the device the SDK
     * currently reports.
     */
    public void postRequest(final CommandMessage command, Callback callback) {
        if (command == null) {
            LogUtils.info(TAG, "<postRequest> Illegal CommandMessage: NULL!");
            return;
        }
        LogUtils.info(TAG, "postRequest: command is " + command.command + ", " + command.getObjectName());

        post("ACTION_DEVICE_BUSINESS_DATA", defaultHeader(), command, currentRemoteInfo(), callback);
    }

    /**
     * Resets only the other side's state; the local edit state is kept.
     */
    public void resetState() {
        mTargetEditState = "edit";
    }

    /**
     * check sdk config available or not
     *
     * @return true is available
     */
    public boolean sdkUseful() {
        // True once init has succeeded and the SDK returns a device list, even an empty one.
        List<IDevice> devices = DeviceLinkManager.getInstance().getDevices();
        LogUtils.info(TAG, "<sdkUseful> mHasInitSuccess ? " + mHasInitSuccess);
        return (devices != null && mHasInitSuccess);
    }

    /**
     * handoff
     */
    public void sendHandOffRequest(String guid) {
        // Checks run in order: tablets and active screen sharing never send. Before init, or with
        // an empty device list, the request is deferred by setting the resend flag. A null device
        // list is not treated as empty, so the request is sent.
        LogUtils.info(TAG, "SynergyDataBridge <sendHandOffRequest> ");
        if (SynergyNoteUtils.isTablet()) {
            LogUtils.info(TAG, "SynergyDataBridge <sendSynergyBroadcast> Now device: isTablet");
            return;
        }

        if (NotesUtils.isEasySharePcSharing(NotesBaseApplication.getInstance().getApplicationContext())) {
            LogUtils.info(TAG, "SynergyDataBridge <sendSynergyBroadcast> Now device: isEasyShareIsScreening");
            return;
        }

        if (!mHasInitSuccess) {
            mNeedReSendHandoffRequest = true;
            LogUtils.info(TAG, "<sendHandOffRequest> WAITING FOR INIT SUCCESS...");
            return;
        }
        List<IDevice> device = DeviceLinkManager.getInstance().getDevices();
        // 无上线设备时, 等设备上线后重发
        if (device != null && device.size() == 0) {
            LogUtils.info(TAG, "<sendHandOffRequest> sendHandOffRequest no online device 发送接力失败:无上线设备");
            mNeedReSendHandoffRequest = true;
            return;
        }

        // Set before the async post; a failed response clears it again, and a successful one sends
        // action 20.
        mHasSendHandoff = true;

        JsonObject jsonObject = defaultHeader();
        jsonObject.addProperty("guid", guid);
        post("ACTION_DEVICE_SEND_HANDLE_OFF", jsonObject, null, currentRemoteInfo(), response -> {
            if (response.getCode() == ErrorCode.SUCCESS.getCode()) {
                LogUtils.info(TAG, "onResponse: 接力成功");
                callback(null, 20);
            } else {
                LogUtils.severe(TAG, "onResponse: 接力失败");
                mHasSendHandoff = false;
            }
        });
    }

    /**
     * Reports connect success or failure to statistics; every other action is only logged.
     */
    private void connectVCD(ConnAction connState) {
        if (connState != null) {
            switch (connState) {
                case DO_CONNECT_SUCCESS:
                    LogUtils.info(TAG, "SynergyDataBridge <connectVCD> 057|001|223|040 result: 1");
                    StatisticsUtils.report("057|001|223|040", true, "result", "1");
                    break;
                case CONNECT_FAIL:
                    LogUtils.info(TAG, "SynergyDataBridge <connectVCD> 057|001|223|040 result: 2");
                    StatisticsUtils.report("057|001|223|040", true, "result", "2", "fail_reason", connState.getName());
                    break;
                default:
                    LogUtils.info(TAG, "SynergyDataBridge <connectVCD> DISCONNECT");
                    break;
            }
        }
    }

    public void setDispatchEnable(boolean dispatchEnable) {
        mDispatchEnable = dispatchEnable;
    }

    /**
     * Records the local state and rechecks it against the other side's state, which can disconnect
     * when both are view.
     */
    public void setEditState(String state) {
        LogUtils.info(TAG, "SynergyDataBridge <setEditState> " + state);
        mEditState = state;
        checkEditState();
    }

    public void setTargetEditState(String state) {
        mTargetEditState = safeTargetState(state);
        LogUtils.info(TAG, "SynergyDataBridge <setTargetEditState> state is " + state + " and mTargetEditState is " + mTargetEditState);
        checkEditState();
    }

    /**
     * Names the file that the push, pull and save paths must leave alone while it is open locally.
     */
    public void updateCurrentEditTuYa(String fileName) {
        mCurrentEditTuYaName = fileName;
    }

}
