/*
 * Gives the whole process one shared entry point for synergy operations. Each public method passes
 * its arguments unchanged to the one NoteSynergyHelp delegate and returns that delegate's result.
 * Two methods add something: one setter also logs the callback, and getSynergyCurrentGuid turns a
 * null or empty guid into an empty string. The helper is built lazily through a holder class, so
 * every caller reaches the same delegate and whatever state it keeps. The nested listener type is
 * what observeNotesHandoff passes on, and the handoff settings observer calls it.
 */
package com.android.notes.synergy;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.android.notes.notescard.NotesCardBean;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.synergy.abstraction.IActionCustomer;
import com.android.notes.synergy.bean.SynergyNoteInfo;
import com.android.notes.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;

public final class NoteSynergyHelper {
    private static final String TAG = SynergyConstants.MARK;

    /**
     * Only one helper exists, so this is the single delegate that every caller's request reaches;
     * it is created together with the helper and never replaced.
     */
    private final NoteSynergyHelp mNoteSynergyHelp = new NoteSynergyHelpImpl();

    /**
     * Private so that the instance held by HelperHolder stays the only one.
     */
    private NoteSynergyHelper() {
    }

    /**
     * The JVM initializes HelperHolder only when this first runs, and class initialization is
     * thread-safe, so lazy creation needs no locking.
     */
    public static NoteSynergyHelper getInstance() {
        return HelperHolder.INSTANCE;
    }

    /**
     * SynergyService registers its own callback here in onCreate and passes null in onDestroy, so
     * callers should expect the registered callback to be cleared.
     */
    public void addOnSynergyReceiveCallback(IActionCustomer<NoteInfo, Integer> callback) {
        mNoteSynergyHelp.addOnSynergyReceiveCallback(callback);
    }

    public void cancelDockMessage() {
        mNoteSynergyHelp.cancelDockMessage();
    }

    /**
     * Single-bean form of the pin toggle; cancelStickTop is forwarded as given, for the bean or,
     * in the overload below, for the whole list.
     */
    public void changeStickTopStatus(NotesCardBean bean, boolean cancelStickTop) {
        mNoteSynergyHelp.changeStickTopStatus(bean, cancelStickTop);
    }

    public void changeStickTopStatus(ArrayList<NotesCardBean> list, boolean cancelStickTop) {
        mNoteSynergyHelp.changeStickTopStatus(list, cancelStickTop);
    }

    public void dazeAndCheck() {
        mNoteSynergyHelp.dazeAndCheck();
    }

    public void dazeClear() {
        mNoteSynergyHelp.dazeClear();
    }

    public boolean dazeOverTime() {
        return mNoteSynergyHelp.dazeOverTime();
    }

    public void deleteCurrentNoteIfNeed(List<NotesCardBean> noteList) {
        mNoteSynergyHelp.deleteCurrentNoteIfNeed(noteList);
    }

    public void deleteNote(NoteInfo noteInfo) {
        mNoteSynergyHelp.deleteNote(noteInfo);
    }

    public void deleteNote(SynergyNoteInfo synergyNoteInfo) {
        mNoteSynergyHelp.deleteNote(synergyNoteInfo);
    }

    public void deleteNote(NotesCardBean bean) {
        mNoteSynergyHelp.deleteNote(bean);
    }

    public void disconnectDevice() {
        mNoteSynergyHelp.disconnectDevice();
    }

    public void enableLinkNet() {
        mNoteSynergyHelp.enableLinkNet();
    }

    /**
     * SynergyService uses this callback only when no view callback is bound to it, and only ahead
     * of its own built-in handling.
     */
    public IActionCustomer<NoteInfo, Integer> getCallbackBinderNoReady() {
        return mNoteSynergyHelp.getCallbackBinderNoReady();
    }

    public String getCurrentGuid() {
        return mNoteSynergyHelp.getCurrentGuid();
    }

    public long getCurrentNoteId() {
        return mNoteSynergyHelp.getCurrentNoteId();
    }

    public long getMistimingMills() {
        return mNoteSynergyHelp.getMistimingMills();
    }

    public boolean getScreenOn() {
        return mNoteSynergyHelp.getScreenOn();
    }

    public String getSendHandOffGuid() {
        return mNoteSynergyHelp.getSendHandOffGuid();
    }

    public String getSynergyCurrentGuid() {
        // Normalizes the delegate's answer: null gives "", "" gives "", and "abc" gives "abc", so
        // callers can compare the result without a null check.
        String synergyCurrentGuid = mNoteSynergyHelp.getSynergyCurrentGuid();
        return TextUtils.isEmpty(synergyCurrentGuid) ? "" : synergyCurrentGuid;
    }

    public boolean hasSynergy() {
        return mNoteSynergyHelp.hasSynergy();
    }

    public void initServer(Application context) {
        mNoteSynergyHelp.initServer(context);
    }

    public boolean isCurrentNote(String noteGuid) {
        return mNoteSynergyHelp.isCurrentNote(noteGuid);
    }

    public boolean isFlagAddNewNote() {
        return mNoteSynergyHelp.isFlagAddNewNote();
    }

    public boolean isNoteSynergy(int action) {
        return mNoteSynergyHelp.isNoteSynergy(action);
    }

    public boolean isNotesHandoffEnable() {
        return mNoteSynergyHelp.isNotesHandoffEnable();
    }

    public boolean isTargetNoEdit() {
        return mNoteSynergyHelp.isTargetNoEdit();
    }

    public void notifyScreenState(boolean screenOn) {
        mNoteSynergyHelp.notifyScreenState(screenOn);
    }

    /**
     * The listener is handed on unchanged; NotesHandOffSettingTools refreshes its cached switch
     * state before it calls the listener's onChange.
     */
    public void observeNotesHandoff(Context context, Handler handler, HandOffSettingListener listener) {
        mNoteSynergyHelp.observeNotesHandoff(context, handler, listener);
    }

    public void onStop() {
        mNoteSynergyHelp.onStop();
    }

    public void postRequestNoteInfo() {
        mNoteSynergyHelp.postRequestNoteInfo();
    }

    public void postRequestNoteVersion() {
        mNoteSynergyHelp.postRequestNoteVersion();
    }

    public void pushNoteInfo(NoteInfo noteInfo) {
        mNoteSynergyHelp.pushNoteInfo(noteInfo);
    }

    /**
     * isReset is forwarded as given; the one-argument overload above passes no reset flag at all.
     */
    public void pushNoteInfo(NoteInfo noteInfo, boolean isReset) {
        mNoteSynergyHelp.pushNoteInfo(noteInfo, isReset);
    }

    public void pushNotesCardBean(NotesCardBean notesCardBean) {
        mNoteSynergyHelp.pushNotesCardBean(notesCardBean);
    }

    /**
     * Here the reset flag comes first, the opposite of the NoteInfo overload's argument order.
     */
    public void pushNotesCardBean(boolean resetPush, NotesCardBean notesCardBean) {
        mNoteSynergyHelp.pushNotesCardBean(resetPush, notesCardBean);
    }

    public void resetState() {
        mNoteSynergyHelp.resetState();
    }

    public boolean sdkUseful() {
        return mNoteSynergyHelp.sdkUseful();
    }

    /**
     * Logs the callback's string form before forwarding, so a null registration shows up in the
     * log as "null".
     */
    public void setCallbackBinderNoReady(IActionCustomer<NoteInfo, Integer> callbackBinderNoReady) {
        LogUtils2.log(TAG, "<setCallbackBinderNoReady> " + callbackBinderNoReady);
        mNoteSynergyHelp.setCallbackBinderNoReady(callbackBinderNoReady);
    }

    public void setCurrentGuid(String currentGuid) {
        mNoteSynergyHelp.setCurrentGuid(currentGuid);
    }

    public void setCurrentNoteId(long currentNoteId) {
        mNoteSynergyHelp.setCurrentNoteId(currentNoteId);
    }

    public void setFlagAddNewNote(boolean hasCreateNoteOver) {
        mNoteSynergyHelp.setFlagAddNewNote(hasCreateNoteOver);
    }

    public void setSendHandOffGuid(String guid) {
        mNoteSynergyHelp.setSendHandOffGuid(guid);
    }

    public void setState(String action, String state) {
        mNoteSynergyHelp.setState(action, state);
    }

    public void updateCurrentEditTuYa(String filePath) {
        mNoteSynergyHelp.updateCurrentEditTuYa(filePath);
    }

    /**
     * selectionLocate takes SelectionLocate values: HOLD -1, CONTENT 0, TITLE 1, TEMPLATE 2. The
     * two-argument overload below passes no locate value.
     */
    public void updateSelection(@SynergyConstants.SelectionLocate int selectionLocate, int selectionStart, int selectionEnd) {
        mNoteSynergyHelp.updateSelection(selectionLocate, selectionStart, selectionEnd);
    }

    public void updateSelection(int selectionStart, int selectionEnd) {
        mNoteSynergyHelp.updateSelection(selectionStart, selectionEnd);
    }

    /**
     * Its onChange carries no data. The handoff observer calls it only after recomputing the
     * cached switch state, so a receiver that calls isNotesHandoffEnable then sees the new value.
     */
    public interface HandOffSettingListener {
        void onChange();
    }

    /**
     * Holds the single instance; it is loaded only on the first getInstance call.
     */
    private static class HelperHolder {
        public static final NoteSynergyHelper INSTANCE = new NoteSynergyHelper();
    }
}
