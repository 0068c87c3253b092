/*
 * Keeps the local side of note handoff between devices. It tracks which note is being shared (guid
 * and id), the cursor selection and the edit state. It turns local edits, deletes, pin changes and
 * screen changes into command messages dispatched through a SynergyDataBridge. Most senders do
 * nothing unless the bridge reports a connection and the note's guid matches mCurrentGuid, which
 * is set by pushNoteInfo, setCurrentGuid, incoming receive callbacks and resetState. Failed pushes
 * are counted as daze attempts, and 300 in a row force a disconnect and resetState. setState
 * decides between sending an edit-state change and starting a new handoff request when the user
 * moves to another note.
 */
package com.android.notes.synergy;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.android.notes.NotesBaseApplication;
import com.android.notes.notescard.NotesCardBean;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.synergy.abstraction.IActionCustomer;
import com.android.notes.synergy.bean.CommandMessage;
import com.android.notes.synergy.bean.SynergyNoteData;
import com.android.notes.synergy.bean.SynergyNoteInfo;
import com.android.notes.synergy.bean.SynergyNotesCardBean;
import com.android.notes.synergy.bean.message.DeleteNoteCommand;
import com.android.notes.synergy.bean.message.EditStateChangeCommand;
import com.android.notes.synergy.bean.message.PushNoteCommand;
import com.android.notes.synergy.bean.message.PushNotesCardNeanCommand;
import com.android.notes.synergy.bean.message.PushRequestNoteInfoCommand;
import com.android.notes.synergy.bean.message.PushRequestNoteVersionCommand;
import com.android.notes.synergy.bean.message.ScreenStateCommand;
import com.android.notes.synergy.bean.message.StickTopCommand;
import com.android.notes.synergy.impl.SynergyDataBridge;
import com.android.notes.synergy.impl.TrackerImp;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.LogUtils;
import com.android.notes.utils.PrivacyUtils;
import com.android.notes.utils.ThreadUtils;
import com.vivo.vsync.sdk.Config;
import com.vivo.vsync.sdk.DeviceLinkManager;
import com.vivo.vsync.sdk.device.ConnState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class NoteSynergyHelpImpl extends NoteSynergyHelp {

    private static final String TAG = "Synergy_Notes";
    // 当前Guid.
    private String mCurrentGuid = "";
    /**
     * Guid of the note for which the latest handoff request was sent; setState records it after
     * each sendHandOffRequest.
     */
    public String mSendHandOffGuid;
    public boolean mFlagAddNewNote = false;
    /**
     * Wall-clock start of the current run of failed pushes, set one second before the first
     * failure and zeroed by dazeClear; dazeOverTime measures elapsed time from it.
     */
    private long mDazeStartTime;

    /**
     * Count of consecutive failed pushes; it is atomic so that increments made from different
     * threads are not lost.
     */
    private final AtomicLong mSynergyDazeTimes = new AtomicLong();

    private final SynergyDataBridge mDataBridge = new SynergyDataBridge();
    private boolean mScreenOn;
    private ScreenStateCommand mScreenStateCommand;
    /**
     * Callback last passed to addOnSynergyReceiveCallback, kept so that deleteNote and setState
     * can call it directly with action codes 15 and 16.
     */
    private volatile IActionCustomer<NoteInfo, Integer> mCallbackTemp;

    private volatile IActionCustomer<NoteInfo, Integer> mCallbackBinderNoReady;

    /**
     * 光标位置信息
     */
    private int mSelectionEnd;
    private int mSelectionStart;
    /**
     * Which SelectionLocate value the start and end refer to; resetState sets it to -1, and the
     * two-argument updateSelection leaves it unchanged.
     */
    private int mSelectionLocation;

    /** 当前正在编辑互传的便签id */
    private long mCurrentNoteId = -1;

    /**
     * Last edit state passed to setState. It starts as "view" and is reset to "view", and setState
     * sends an EditStateChangeCommand only when the new state differs from it.
     */
    private String mNoteState = "view";

    /**
     * Never returns null: a null field is replaced by "" and the empty value is kept.
     */
    @Override
    public String getSendHandOffGuid() {
        if (mSendHandOffGuid == null) {
            mSendHandOffGuid = "";
        }
        return mSendHandOffGuid;
    }

    @Override
    public void setSendHandOffGuid(String sendHandOffGuid) {
        mSendHandOffGuid = sendHandOffGuid;
    }

    public int mMinRepeatedRequestPhoneVersion = 145000;
    /**
     * setState compares the receiver's target version with this threshold; below it, moving to a
     * different note first disconnects the bridge.
     */
    public int mMinRepeatedRequestPadVersion = 143600;

    /**
     * Sends the pin change only for the shared note while connected. The caller's bean is updated
     * with isStickTop before conversion, and the command carries the last recorded selection.
     */
    @Override
    public void changeStickTopStatus(NotesCardBean notesCardBean, boolean isStickTop) {
        if (notesCardBean == null) {
            return;
        }
        LogUtils.aitI(TAG, "<changeStickTopStatus> " + notesCardBean.getNoteGuid() + ", isStickTop " + isStickTop);

        if (isCurrentNote(notesCardBean.getNoteGuid()) && mDataBridge.hasConnected()) {

            notesCardBean.setStickTop(isStickTop);
            CommandMessage commandMessage = new StickTopCommand(SynergyNoteUtils.createSynergyNoteInfo(notesCardBean));

            // 设置光标
            commandMessage.setSelection(mSelectionLocation, mSelectionStart, mSelectionEnd);
            LogUtils.aitI(TAG, "NoteSynergyHelper <changeStickTopStatus> send StickTopCommand");
            mDataBridge.dispatch(commandMessage);
        }
    }

    /**
     * For the shared note while connected, hands the local NoteInfo to the stored callback with
     * action code 15 before the DeleteNoteCommand is dispatched.
     */
    @Override
    public void deleteNote(NoteInfo noteInfo) {
        if (noteInfo == null) {
            return;
        }
        LogUtils.aitI(TAG, "NoteSynergyHelper <deleteNote> NoteInfo " + noteInfo.getGuid());

        if (mDataBridge.hasConnected() && isCurrentNote(noteInfo.getGuid())) {

            SynergyNoteInfo info = SynergyNoteUtils.createSynergyNoteInfo(noteInfo);
            if (mCallbackTemp != null) {
                mCallbackTemp.onAction(noteInfo, 15);
            }

            mDataBridge.dispatch(new DeleteNoteCommand(info));
        }
    }

    /**
     * A null note or a missing connection counts as one failed attempt instead of a send. On
     * success the note becomes the shared one: its id and guid are stored before dispatch so later
     * isCurrentNote checks match it, and the failure counter is cleared. Attachments are gathered
     * with the flag set to false.
     */
    @Override
    public void pushNoteInfo(NoteInfo noteInfo) {
        LogUtils.aitI(TAG, "<pushNoteInfo> create PushNoteCommand");
        if (noteInfo == null || !mDataBridge.hasConnected()) {
            // 此处Daze计数
            dazeAndCheck();
            return;
        }

        // 时间校对(获取差值)
        noteInfo.setMistimingMills(getMistimingMills());

        SynergyNoteData data = new SynergyNoteData();
        data.content = SynergyNoteUtils.createSynergyNoteInfo(noteInfo);
        data.files = SynergyNoteUtils.findFileFromNote(noteInfo, false);

        CommandMessage commandMessage = new PushNoteCommand(data);
        commandMessage.currentNoteId = noteInfo.getNoteId();
        mCurrentNoteId = noteInfo.getNoteId();
        mCurrentGuid = noteInfo.getGuid();
        LogUtils.aitI(TAG, "<pushNoteInfo> NOTE IDs: " + mCurrentNoteId + ", " + mCurrentGuid);
        mDataBridge.dispatch(commandMessage);
        dazeClear();
    }

    /**
     * Always asks for the bean to be cloned before it is handed to the posted task.
     */
    @Override
    public void pushNotesCardBean(NotesCardBean notesCardBean) {
        pushNotesCardBean(true, notesCardBean);
    }

    /**
     * Only start and end change here; mSelectionLocation keeps its previous value.
     */
    @Override
    public void updateSelection(int selectionStart, int selectionEnd) {
        mSelectionStart = selectionStart;
        mSelectionEnd = selectionEnd;
    }

    /**
     * Filters on the calling thread, then builds and dispatches the command in a task posted
     * through ThreadUtils. When isClone is true, the task receives notesCardBean.clone() rather
     * than the caller's object.
     */
    @Override
    public void pushNotesCardBean(boolean isClone, NotesCardBean notesCardBean) {
        LogUtils.aitI(TAG, "<pushNotesCardBean> bean: " + (notesCardBean != null ? notesCardBean.getNoteGuid() : "null")
            + " hasConnected: " + mDataBridge.hasConnected() + " currentNoteId: " + mCurrentNoteId);

        if (notesCardBean == null || !mDataBridge.hasConnected() || !isCurrentNote(notesCardBean.getNoteGuid())) {
            return;
        }

        final NotesCardBean cardBeanClone = isClone ? notesCardBean.clone() : notesCardBean;
        ThreadUtils.post(() -> {
            // The connection is checked again because it can drop between posting and running the
            // task; if it has dropped, the update is not sent.
            if (mDataBridge.hasConnected()) {
                SynergyNotesCardBean synergyCardBean = new SynergyNotesCardBean(cardBeanClone);

                LogUtils.aitI(TAG, "pushNotesCardBean message: " + synergyCardBean);

                PushNotesCardNeanCommand commandMessage = new PushNotesCardNeanCommand(synergyCardBean);

                mDataBridge.dispatch(commandMessage);

            }
        });
    }

    /**
     * Records where the selection is as well as its bounds. These three values are attached to
     * stick-top, screen-state and edit-state commands.
     */
    @Override
    public void updateSelection(@SynergyConstants.SelectionLocate int what, int selectionStart, int selectionEnd) {
        mSelectionLocation = what;
        mSelectionStart = selectionStart;
        mSelectionEnd = selectionEnd;
    }

    /**
     * Requires both a connection and a guid match. Calls coming through deleteNote(NotesCardBean)
     * or deleteCurrentNoteIfNeed are therefore checked for the guid twice.
     */
    @Override
    public void deleteNote(SynergyNoteInfo synergyNoteInfo) {
        if (synergyNoteInfo == null) {
            return;
        }
        LogUtils.aitI(TAG, "NoteSynergyHelper <deleteNote> SynergyNoteInfo " + synergyNoteInfo.guid);

        if (mDataBridge.hasConnected() && isCurrentNote(synergyNoteInfo.guid)) {
            mDataBridge.dispatch(new DeleteNoteCommand(synergyNoteInfo));
        }
    }

    /**
     * Unlike the single-bean overload, each matching bean goes through pushNotesCardBean. It is
     * therefore cloned and sent as a PushNotesCardNeanCommand without selection, and only when
     * connected. Beans whose guid is not the shared one are skipped, and their pin flag is left
     * untouched.
     */
    @Override
    public void changeStickTopStatus(ArrayList<NotesCardBean> notesCardBeans, boolean isStickTop) {
        if (notesCardBeans == null || notesCardBeans.isEmpty()) {
            LogUtils.aitI(TAG, "NoteSynergyHelper <changeStickTopStatus> notesCardBeans is null or empty");
            return;
        }
        LogUtils.aitI(TAG, "NoteSynergyHelper <changeStickTopStatus> : " + isStickTop);

        for (int index = 0; index < notesCardBeans.size(); index++) {
            NotesCardBean notesCardBean = notesCardBeans.get(index);
            if (notesCardBean == null || !isCurrentNote(notesCardBean.getNoteGuid())) {
                continue;
            }
            notesCardBean.setStickTop(isStickTop);
            pushNotesCardBean(notesCardBean);
        }
    }

    /**
     * Does not check the connection itself; the deleteNote(SynergyNoteInfo) call it delegates to
     * does.
     */
    @Override
    public void deleteNote(NotesCardBean notesCardBean) {
        if (notesCardBean == null) {
            return;
        }
        LogUtils.aitI(TAG, "NoteSynergyHelper <deleteNote> notesCardBean id_" + notesCardBean.getId());

        if (isCurrentNote(notesCardBean.getNoteGuid())) {
            deleteNote(SynergyNoteUtils.createSynergyNoteInfo(notesCardBean));
        }
    }

    /**
     * Same flow as the one-argument overload, except that hasAttachFiles is passed to
     * findFileFromNote to decide which files are collected.
     */
    @Override
    public void pushNoteInfo(NoteInfo noteInfo, boolean hasAttachFiles) {
        LogUtils.aitI(TAG, "<pushNoteInfo> create PushNoteCommand");
        if (noteInfo == null || !mDataBridge.hasConnected()) {
            // 此处Daze计数
            dazeAndCheck();
            return;
        }

        // 时间校对(获取差值)
        noteInfo.setMistimingMills(getMistimingMills());

        SynergyNoteData data = new SynergyNoteData();
        data.content = SynergyNoteUtils.createSynergyNoteInfo(noteInfo);
        data.files = SynergyNoteUtils.findFileFromNote(noteInfo, hasAttachFiles);

        CommandMessage commandMessage = new PushNoteCommand(data);
        commandMessage.currentNoteId = noteInfo.getNoteId();
        mCurrentNoteId = noteInfo.getNoteId();
        mCurrentGuid = noteInfo.getGuid();
        LogUtils.aitI(TAG, "<pushNoteInfo> NOTE IDs: " + mCurrentNoteId + ", " + mCurrentGuid);
        mDataBridge.dispatch(commandMessage);
        dazeClear();
    }

    /**
     * Stores the callback for direct use and registers a wrapper on the bridge. The wrapper first
     * adopts the incoming note's guid and id as the shared note unless info is null or the type is
     * 14. It then forwards to the callback if one was given.
     */
    @Override
    public void addOnSynergyReceiveCallback(IActionCustomer<NoteInfo, Integer> callback) {
        // 设置一个临时的回调
        mCallbackTemp = callback;

        mDataBridge.addOnSynergyReceiveCallback((info, type) -> {
            if (info != null && type.intValue() != 14) {
                mCurrentGuid = info.getGuid();
                mCurrentNoteId = info.getNoteId();
            }
            if (callback != null) {
                callback.onAction(info, type);
            }
        });
    }

    @Override
    public void cancelDockMessage() {
        mDataBridge.cancelDockMessage();
    }

    /**
     * Example: the first call sets the count to 1 and the start to now − 1000 ms, and calls 10, 20
     * and so on are logged. The 300th call, and any later one before a clear, calls
     * disconnectDevice, whose resetState → dazeClear sets the count back to 0.
     */
    @Override
    public void dazeAndCheck() {
        long dazeTime = mSynergyDazeTimes.incrementAndGet();
        if (dazeTime == 1) {
            mDazeStartTime = System.currentTimeMillis() - 1000;
            LogUtils.aitI(TAG, "NoteSynergyHelper <dazeAndCheck> Daze startTime: " + mDazeStartTime);
        }

        if (dazeTime % 10 == 0) {
            LogUtils.aitI(TAG, "NoteSynergyHelper <dazeAndCheck> " + dazeTime);
        }

        if (dazeTime >= 300) {
            LogUtils.aitI(TAG, "NoteSynergyHelper <dazeAndCheck> disconnectDevice because: daze times has " + dazeTime);
            disconnectDevice();
        }
    }

    @Override
    public void dazeClear() {
        LogUtils.aitI(TAG, "NoteSynergyHelper <dazeClear> ");
        mSynergyDazeTimes.set(0);
        mDazeStartTime = 0;
    }

    /**
     * Returns false while no run of failures is being timed. Example: with start = T − 1000, a
     * call at T + 299,500 sees a period of 300,500 > 300,000 and returns true. That call zeroes
     * the start, so later calls return false until dazeClear and a new first failure set it again.
     */
    @Override
    public boolean dazeOverTime() {
        if (mDazeStartTime <= 0) {
            return false;
        }

        long period = System.currentTimeMillis() - mDazeStartTime;
        if (period > 300000L) {
            LogUtils.aitI(TAG, "NoteSynergyHelper <dazeOverTime> proof is " + period + " but limit is 300000");
            mDazeStartTime = 0;
        }

        return Math.abs(period) > 300000L;
    }

    /**
     * Deletes at most one note, because the loop stops at the first bean matching the shared guid.
     */
    @Override
    public void deleteCurrentNoteIfNeed(List<NotesCardBean> notesCardBeans) {
        LogUtils.aitI(TAG, "NoteSynergyHelper <deleteCurrentNoteIfNeed> ");
        if (notesCardBeans == null) {
            return;
        }

        for (NotesCardBean bean : notesCardBeans) {
            if (bean != null && isCurrentNote(bean.getNoteGuid())) {
                deleteNote(SynergyNoteUtils.createSynergyNoteInfo(bean));
                break;
            }
        }
    }

    /**
     * Local state is reset even when there is no connection to close.
     */
    @Override
    public void disconnectDevice() {
        if (mDataBridge.hasConnected()) {
            mDataBridge.disconnectDevice();
        }
        resetState();
    }

    @Override
    public void enableLinkNet() {
        DeviceLinkManager.getInstance().enableNet();
    }

    @Override
    public IActionCustomer<NoteInfo, Integer> getCallbackBinderNoReady() {
        return mCallbackBinderNoReady;
    }

    @Override
    public String getCurrentGuid() {
        return mCurrentGuid;
    }

    @Override
    public long getCurrentNoteId() {
        return mCurrentNoteId;
    }

    @Override
    public long getMistimingMills() {
        return mDataBridge.getMistimingMills();
    }

    @Override
    public boolean getScreenOn() {
        return mScreenOn;
    }

    @Override
    public String getSynergyCurrentGuid() {
        return mDataBridge.getReceiverGuid();
    }

    @Override
    public boolean hasSynergy() {
        return mDataBridge.hasConnected();
    }

    /**
     * Builds the link SDK config with the service id, a tracker, the temp dir from
     * SynergyNoteUtils as file cache, log level 1 and handoff channel type 0. Network use is
     * enabled only when PrivacyUtils reports full mode, and the DeviceLinkManager singleton is
     * initialized with this config.
     */
    @Override
    public void initServer(Application application) {
        LogUtils.aitI(TAG, "Synergy_Notes <initLinkSDK> START");

        // 初始化
        String bsPatch = SynergyNoteUtils.getSynergyTempDirPath();
        LogUtils.aitI(TAG, "Synergy_Notes <initLinkSDK> " + bsPatch);
        Config.HandleOffConfig handOffConfig = new Config.HandleOffConfig();
        handOffConfig.setHandleOffChannelType(0);
        Config config = new Config.Builder().serviceId("com.android.notes.SYNERGY")
            .trackUtil(new TrackerImp())
            .setFileCachePatch(bsPatch)
            .setLogLevel(1)
            .handleOffConfig(handOffConfig)
            .netEnable(PrivacyUtils.isFullMode(application))
            .build();

        LogUtils.aitI(TAG, "Synergy_Notes <initLinkSDK> create config");

        DeviceLinkManager.getInstance().init(application, config);

        LogUtils.aitI(TAG, "Synergy_Notes <initLinkSDK> DeviceLinkManager init");
    }

    /**
     * String.valueOf turns a null mCurrentGuid into "null", so a null argument never matches.
     * After resetState the current guid is "", which matches an empty argument.
     */
    @Override
    public boolean isCurrentNote(String guid) {
        return String.valueOf(mCurrentGuid).equals(guid);
    }

    @Override
    public boolean isFlagAddNewNote() {
        return mFlagAddNewNote;
    }

    /**
     * The int id is widened and compared with the stored long. The reset value -1 therefore
     * matches only an argument of -1, and a missing connection always gives false.
     */
    @Override
    public boolean isNoteSynergy(int newNoteId) {
        LogUtils.aitI(TAG, "(NoteSynergyHelper.java:482) <isNoteSynergy> new ID is" + newNoteId + ", current id is "
            + mCurrentNoteId);
        return hasSynergy() && mCurrentNoteId == newNoteId;
    }

    /**
     * 判断便签流转功能是否开启
     */
    @Override
    public boolean isNotesHandoffEnable() {
        return NotesHandOffSettingTools.isNotesHandoffEnable();
    }

    /**
     * True only when the bridge's target edit state equals "view"; null or any other value gives
     * false.
     */
    @Override
    public boolean isTargetNoEdit() {
        return "view".equals(mDataBridge.getTargetEditState());
    }

    /**
     * The screen state is stored even without a connection, but it is only sent when connected. A
     * single ScreenStateCommand is created lazily and reused, and each call overwrites its state
     * and selection before dispatching it again.
     */
    @Override
    public void notifyScreenState(boolean screenOn) {
        LogUtils.aitI(TAG, "<notifyScreenState> screenOn : " + screenOn);
        this.mScreenOn = screenOn;
        if (mDataBridge.hasConnected()) {

            if (mScreenStateCommand == null) {
                mScreenStateCommand = new ScreenStateCommand();
            }
            mScreenStateCommand.setScreenState(screenOn);
            mScreenStateCommand.setSelection(mSelectionLocation, mSelectionStart, mSelectionEnd);

            mDataBridge.dispatch(mScreenStateCommand);
        }
    }

    @Override
    public void observeNotesHandoff(Context context, Handler handler,
            NoteSynergyHelper.HandOffSettingListener handOffSettingListener) {
        NotesHandOffSettingTools.observeNotesHandoff(context, handler, handOffSettingListener);
    }

    /**
     * Shared-note state is cleared only when no connection remains, so an active handoff keeps its
     * guid, id and selection across a stop.
     */
    @Override
    public void onStop() {
        mDataBridge.cancelDockMessageIfNeed();
        if (!hasSynergy()) {
            resetState();
        }
    }

    @Override
    public void postRequestNoteInfo() {
        DeviceLinkManager.getInstance().getNowDeviceId();
        LogUtils.aitI(TAG, "mDataBridge.hasConnected() = " + mDataBridge.hasConnected());
        if (mDataBridge.hasConnected()) {
            PushRequestNoteInfoCommand commandMessage = new PushRequestNoteInfoCommand();
            mDataBridge.dispatch(commandMessage);
        }
    }

    @Override
    public void postRequestNoteVersion() {
        if (mDataBridge.hasConnected()) {
            LogUtils.aitI(TAG, "<postRequestNoteVersion> push request  PushRequestNoteVersionCommand : ");
            PushRequestNoteVersionCommand commandMessage = new PushRequestNoteVersionCommand();
            mDataBridge.dispatch(commandMessage);
        }
    }

    /**
     * Restores every tracked value to its start value: note id -1, empty guid, "view" state, zero
     * selection bounds and selection location -1. It also zeroes the bridge's target version and
     * the failure counter, so the next setState treats the version as unknown and sets it to 1.
     */
    @Override
    public void resetState() {
        LogUtils.aitI(TAG, "NoteSynergyHelper <resetState> ");
        mCurrentNoteId = -1;
        mSelectionStart = 0;
        mSelectionEnd = 0;
        mCurrentGuid = "";
        mNoteState = "view";
        mSelectionLocation = -1;
        mDataBridge.resetState();
        mDataBridge.mTargetVersion = 0;
        dazeClear();
    }

    @Override
    public boolean sdkUseful() {
        return mDataBridge.sdkUseful();
    }

    @Override
    public void setCallbackBinderNoReady(IActionCustomer<NoteInfo, Integer> callbackBinderNoReady) {
        LogUtils.aitI(TAG, "<setCallbackBinderNoReady> " + callbackBinderNoReady);
        this.mCallbackBinderNoReady = callbackBinderNoReady;
    }

    @Override
    public void setCurrentGuid(String guid) {
        mCurrentGuid = guid;
    }

    @Override
    public void setCurrentNoteId(long id) {
        mCurrentNoteId = id;
    }

    @Override
    public void setFlagAddNewNote(boolean flagAddNewNote) {
        mFlagAddNewNote = flagAddNewNote;
    }

    /**
     * Does nothing when handoff is disabled or state is null. Otherwise it runs in steps: a
     * low-version disconnect check, a note switch while connected, then an edit-state sync when
     * connected or, without a connection, a new handoff request on mobile. Every path past the two
     * early returns leaves mNoteState equal to state.
     */
    @Override
    public void setState(String guid, String state) {
        LogUtils.printLog(TAG, "NoteSynergyHelper <setState> mCurrentNote id_" + mCurrentGuid + ", mCurrentGuid_" + guid);

        if (!NotesHandOffSettingTools.isNotesHandoffEnable()) {
            LogUtils.aitI(TAG, "(NoteSynergyHelper.java:259) <setState>  isNotesHandoffEnable FALSE");
            return;
        }

        if (state == null) {
            LogUtils.aitI(TAG, "<setState> state == null");
            return;
        }

        LogUtils.aitI(TAG, "<setState> mTargetVersion = " + mDataBridge.mTargetVersion);
        // 目标版本较低时，切换到其他便签需先断开连接
        if (mDataBridge.mTargetVersion != 0 && !DeviceUtils3.checkDeviceType()) {
            // Example: a target version of 140000 is below 143600. With mCurrentGuid "a" and guid
            // "b", the bridge disconnects and the version drops to 0, and the next step then sets
            // it to 1.
            if (mDataBridge.mTargetVersion < mMinRepeatedRequestPadVersion) {
                if (guid != null && !guid.isEmpty()) {
                    if (mCurrentGuid != null && !mCurrentGuid.isEmpty() && !mCurrentGuid.equals(guid)) {
                        mDataBridge.disconnectDevice();
                        mDataBridge.mTargetVersion = 0;
                    }
                }
            }
        }

        // A version of 0 (unknown or just reset) becomes 1; larger values are kept.
        if (mDataBridge.mTargetVersion == 0 || mDataBridge.mTargetVersion == 1) {
            mDataBridge.mTargetVersion = 1;
        }

        if (guid != null && !guid.isEmpty()) {

            // On a switch to a different non-empty guid while connected, mobile devices
            // re-initialize the link SDK, clear the failure counter, send a handoff request for
            // the new guid and return early. Other devices fall through to the checks below.
            if (mCurrentGuid != null && !mCurrentGuid.isEmpty() && !mCurrentGuid.equals(guid)) {
                if (mDataBridge.hasConnected()) {
                    LogUtils.aitI(TAG, "NoteSynergyHelper <setState> disconnectDevice");

                    if (SynergyNoteUtils.isMobile()) {
                        LogUtils.aitI(TAG, "<setState> isMobile");

                        LogUtils.aitI(TAG, "<setState> /initLinkSDK/ isMobile");
                        NotesBaseApplication.getInstance().initLinkSdk(true);
                        LogUtils.aitI(TAG, "NoteSynergyHelper <setState> sendHandOffRequest");
                        dazeClear();
                        mDataBridge.sendHandOffRequest(guid);
                        // 记录发送的guid
                        setSendHandOffGuid(guid);
                        mDataBridge.setEditState(state);
                        mNoteState = state;

                        return;
                    }
                }
            }
        }

        LogUtils.aitI(TAG, "<setState> DeviceState is " + mDataBridge.getCurrentDeviceState()
            + ", state is " + state + ", mNoteState is " + mNoteState);

        // When the device state is CONNECTED, an EditStateChangeCommand with the current selection
        // is sent only if the state differs from mNoteState.
        if (mDataBridge.getCurrentDeviceState() == ConnState.CONNECTED) {
            if (!String.valueOf(mNoteState).equals(state)) {
                CommandMessage message = new EditStateChangeCommand(state);
                message.setSelection(mSelectionLocation, mSelectionStart, mSelectionEnd);
                mDataBridge.dispatch(message);
                mDataBridge.setEditState(state);
            }

            // Leaving "view" for another state on the shared guid calls the stored callback with a
            // null note and action code 16, and records the new state at once.
            if ("view".equals(mNoteState) && !"view".equals(state) && mCallbackTemp != null) {
                if (guid != null && !guid.isEmpty() && mCurrentGuid != null && !mCurrentGuid.isEmpty() && mCurrentGuid.equals(guid)) {
                    LogUtils.aitI(TAG, "NoteSynergyHelper <setState> RESTORE_TRANSFER_NOTE");
                    mNoteState = state;
                    if (mCallbackTemp != null) {
                        mCallbackTemp.onAction(null, 16);
                    }
                    mDataBridge.setEditState(state);
                }
            }
        } else {
            // Without a connection, only mobile devices start a handoff. The guid is not checked
            // on this path, so it may be null or empty.
            if (SynergyNoteUtils.isMobile()) {
                LogUtils.aitI(TAG, "<setState> isMobile");

                LogUtils.aitI(TAG, "<setState> /initLinkSDK/ isMobile");
                NotesBaseApplication.getInstance().initLinkSdk(true);
                LogUtils.aitI(TAG, "NoteSynergyHelper <setState> sendHandOffRequest");
                dazeClear();
                mDataBridge.sendHandOffRequest(guid);
                // 记录发送的guid
                setSendHandOffGuid(guid);
                mDataBridge.setEditState(state);
            }
        }
        mNoteState = state;
    }

    @Override
    public void updateCurrentEditTuYa(String info) {
        mDataBridge.updateCurrentEditTuYa(info);
    }
}
