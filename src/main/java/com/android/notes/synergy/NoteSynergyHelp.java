/*
 * Defines a base type whose every method is a no-op or returns a fixed default, so code holding a
 * NoteSynergyHelp can call push, delete, selection, state and handoff operations without checking
 * for a working implementation. It is abstract but has no abstract members, so it is used only
 * through subclasses, which override what they need. Any method a subclass leaves alone keeps the
 * default shown here. No state is kept: setters discard their arguments, so a later get returns
 * the default, not the stored value.
 */
package com.android.notes.synergy;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.android.notes.notescard.NotesCardBean;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.synergy.abstraction.IActionCustomer;
import com.android.notes.synergy.bean.SynergyNoteInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class NoteSynergyHelp {
    public void changeStickTopStatus(ArrayList<NotesCardBean> data, boolean pushOnly) {}

    public void changeStickTopStatus(NotesCardBean data, boolean pushOnly) {}

    public void deleteCurrentNoteIfNeed(List<NotesCardBean> data) {}

    public void observeNotesHandoff(Context context, Handler handler, NoteSynergyHelper.HandOffSettingListener listener) {
    }

    public void pushNoteInfo(NoteInfo data) {}

    public void pushNoteInfo(NoteInfo data, boolean isDelete) {}

    public void pushNotesCardBean(NotesCardBean data) {}

    public void pushNotesCardBean(boolean isDelete, NotesCardBean data) {}

    public void onStop() {}

    public void setCallbackBinderNoReady(IActionCustomer<NoteInfo, Integer> callback) {}

    /**
     * Callers that get this default receive null rather than a no-op callback, so they must handle
     * null before invoking it.
     */
    public IActionCustomer<NoteInfo, Integer> getCallbackBinderNoReady() {
        return null;
    }

    public void initServer(Application app) {}

    public void updateCurrentEditTuYa(String result) {}

    public void disconnectDevice() {}

    public void updateSelection(int start, int end) {
    }

    public void updateSelection(@SynergyConstants.SelectionLocate int selection_locate, int start, int end) {}

    public void deleteNote(NotesCardBean data) {}

    public void setState(String key, String value) {}

    public void resetState() {}

    public void setFlagAddNewNote(boolean isAdded) {}

    public boolean isFlagAddNewNote() {
        return false;
    }

    public void setCurrentNoteId(long currentNoteId) {}
    /**
     * Returns -1 whatever setCurrentNoteId was given, because that setter stores nothing.
     */
    public long getCurrentNoteId() {
        return -1;
    }
    public void setCurrentGuid(String currentGuid) {}
    public String getCurrentGuid() {
        return "";
    }
    /**
     * Gives false for any guid, including the empty string that getCurrentGuid returns.
     */
    public boolean isCurrentNote(String guid) { return false; }

    public boolean sdkUseful() {
        return false;
    }

    public boolean hasSynergy() {
        return false;
    }

    /**
     * The only boolean query here whose default is true; all the others default to false.
     */
    public boolean isTargetNoEdit() {
        return true;
    }

    /**
     * Returns -1, the same value getCurrentNoteId gives by default.
     */
    public long getMistimingMills() {
        return -1;
    }

    public void deleteNote(NoteInfo note) {
    }

    public void postRequestNoteInfo() {
    }

    public void postRequestNoteVersion() {}

    public void addOnSynergyReceiveCallback(IActionCustomer<NoteInfo, Integer> sdkCallBack) {
    }

    public void dazeAndCheck() {
    }

    public void cancelDockMessage() {
    }

    public void deleteNote(SynergyNoteInfo synergyNoteInfo) {
    }

    public String getSynergyCurrentGuid() {
        return "";
    }

    public void enableLinkNet() {
    }

    /**
     * The flag is discarded, so getScreenOn still returns false after notifyScreenState(true).
     */
    public void notifyScreenState(boolean screenOn) {
    }

    public boolean getScreenOn() {
        return false;
    }

    public boolean dazeOverTime() {
        return false;
    }

    public void dazeClear() {
    }

    /**
     * Returns false for every windowingMode value.
     */
    public boolean isNoteSynergy(int windowingMode) {
        return false;
    }

    public String getSendHandOffGuid() {
        return "";
    }

    /**
     * Nothing is stored, so getSendHandOffGuid keeps returning an empty string.
     */
    public void setSendHandOffGuid(String sendHandOffGuid) {
    }

    public boolean isNotesHandoffEnable() {
        return false;
    }
}
