package com.vivo.easytransfer.chunk;

import android.content.Context;

/**
 * Stand-in for the migration app's data-transfer base class. The migration app drives an
 * implementation through these calls (init, info exchange, backup or restore, reading or
 * writing the data, close); the defaults hand the encryption-aware forms on to the plain ones
 * and keep the info the other side sent.
 */
public abstract class DataBackupRestore {

    private final java.util.Map<Integer, String> infos = new java.util.HashMap<>();

    public boolean onInit(Context context, int mode) {
        return true;
    }

    public String getInfo(int type) {
        return infos.get(type);
    }

    public boolean setInfo(int type, String info) {
        infos.put(type, info);
        return true;
    }

    public boolean onBackup(ProgressCallBack callBack) {
        return false;
    }

    public boolean onBackup(ProgressCallBackWithEncrypt callBack, int type) {
        return onBackup(callBack);
    }

    public boolean onRestore(ProgressCallBack callBack) {
        return false;
    }

    public boolean onRestore(ProgressCallBackWithEncrypt callBack, int type) {
        return onRestore(callBack);
    }

    /** Fills the buffer with backup data; -1 when there is no more. */
    public int onRead(byte[] buffer) {
        return -1;
    }

    public void onReadFinish(int code) {
    }

    public void onWrite(byte[] buffer, int offset, int length) {
    }

    public void onWriteFinish(int code) {
    }

    public void cancel() {
    }

    public void onClose() {
        infos.clear();
    }
}
