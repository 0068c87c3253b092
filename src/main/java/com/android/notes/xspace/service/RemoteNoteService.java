/*
 * Bound service that receives files over NoteTransferService. Each transferData stages the
 * incoming descriptor in a temp file, passes it to NoteTaskManager.transfer, relays the outcome to
 * the caller's TransferCallback and deletes the staged file. One cancel flag is shared by all
 * calls. cancelAllTask sets it, while reset and onBind clear it, and transferData checks it both
 * before and after staging. onBind also clears the temp directory and prepares the task manager,
 * and onDestroy releases it.
 */
package com.android.notes.xspace.service;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.android.notes.common.NoteTransferService;
import com.android.notes.common.TransferCallback;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ParcelFileUtils;
import com.android.notes.utils.ReportUtils;
import com.android.notes.utils.StatisticsUtils;

import tasks.NoteTaskManager;

import files.NoteFileStorage;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import processors.TransferResultListener;

public class RemoteNoteService extends Service {

    /**
     * AtomicBoolean because the binder methods can run on different binder threads at once.
     */
    private AtomicBoolean cancelled = new AtomicBoolean(false);

    private NoteTransferService.Stub binder = new NoteTransferService.Stub() {

        @Override
        public void cancelAllTask() {
            LogUtils2.info("XSpace_RemoteNoteService", "cancelAllTask");
            // The flag is set first, so transfers still staging are rejected at their second check
            // even after the running tasks have been cancelled.
            cancelled.set(true);
            NoteTaskManager.getInstance().cancelAllTasks();
        }

        @Override
        public void reset(){
            cancelled.set(false);
        }

        @Override
        public void transferData(ParcelFileDescriptor fileDescriptor, final String key, final String extra, int type, int version, boolean isParcelFile, final TransferCallback callback) throws RemoteException {
            // Error 10006 marks a cancelled transfer; the descriptor is not read.
            if (cancelled.get()) {
                callback.onFail(10006, "cancel", "");
                return;
            }
            // The file name is the key's hashCode, which may be negative, plus a random suffix so
            // that each transfer stages its own file.
            final String destPath = NoteFileStorage.getTempDir() + File.separator + key.hashCode() + "_" + UUID.randomUUID();
            LogUtils2.info("XSpace_RemoteNoteService", "transferData desPath:" + key + "|" + destPath);
            // The two staging paths report different codes, 10004 for the parcel-file copy and
            // 10005 for the descriptor save, so the caller can tell which one failed.
            if (isParcelFile) {
                try {
                    ParcelFileUtils.copyToFile(fileDescriptor, destPath);
                } catch (Exception e) {
                    callback.onFail(10004, StatisticsUtils.getExceptionMessage(e), "");
                    LogUtils2.error("XSpace_RemoteNoteService", "transferData fail " + e);
                    ReportUtils.report("10065_52", 3, 0, "10065_52_4", 1, StatisticsUtils.getExceptionMessage(e));
                    return;
                }
            } else {
                try {
                    NoteFileStorage.saveDescriptor(fileDescriptor, destPath);
                } catch (Exception e) {
                    callback.onFail(10005, StatisticsUtils.getExceptionMessage(e), "");
                    LogUtils2.error("XSpace_RemoteNoteService", "transferData fail " + e);
                    ReportUtils.report("10065_52", 3, 0, "10065_52_4", 1, StatisticsUtils.getExceptionMessage(e));
                    return;
                }
            }
            // A cancel can arrive while the copy is running, so the flag is checked again before
            // any task is queued.
            if (cancelled.get()) {
                callback.onFail(10006, "cancel", "");
                return;
            }
            NoteTaskManager.getInstance().transfer(key, destPath, extra, type, version, new TransferResultListener() {
                @Override
                public void onSuccess(String result) {
                    // The finally block deletes the staged file even when the caller has died and
                    // the callback throws RemoteException.
                    try {
                        LogUtils2.info("XSpace_RemoteNoteService", "transferData success key:" + key + "|extra:" + result);
                        callback.onSuccess(key, type, result);
                    } catch (RemoteException e) {
                        LogUtils2.error("XSpace_RemoteNoteService", "onSuccess " + e);
                    } finally {
                        NoteFileStorage.delete(destPath);
                    }

                }

                @Override
                public void onFail(int errorCode, String errorMsg, String extra) {
                    try {
                        LogUtils2.info("XSpace_RemoteNoteService", "transferData fail key：" + key + "|errorCode:" + errorCode + "|errorMsg:" + errorMsg + "|extra:" + extra);
                        callback.onFail(errorCode, errorMsg, extra);
                    } catch (RemoteException e) {
                        LogUtils2.error("XSpace_RemoteNoteService", "onFail " + e);
                    } finally {
                        NoteFileStorage.delete(destPath);
                    }
                }

            });
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils2.info("XSpace_RemoteNoteService", "onBind");
        // A cancel from an earlier binding would otherwise reject every transfer on this one.
        cancelled.set(false);
        // Files staged earlier are removed before the manager is prepared.
        NoteFileStorage.delete(NoteFileStorage.getTempDir());
        NoteTaskManager.getInstance().prepare();
        return binder;
    }

    @Override
    public void onCreate() {
        LogUtils2.info("XSpace_RemoteNoteService", "onCreate");
    }

    @Override
    public void onDestroy() {
        LogUtils2.info("XSpace_RemoteNoteService", "onDestroy");
        NoteTaskManager.getInstance().release();
        super.onDestroy();
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        LogUtils2.info("XSpace_RemoteNoteService", "unbindService");
        super.unbindService(conn);
    }

}
