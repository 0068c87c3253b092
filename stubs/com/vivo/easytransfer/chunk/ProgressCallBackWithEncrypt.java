package com.vivo.easytransfer.chunk;

/** Stand-in for the migration app's progress callback that counts encrypted and plain items apart. */
public interface ProgressCallBackWithEncrypt extends ProgressCallBack {
    void onStart(int code);

    void onProgressEncryptOnly(int total, long done);

    void onProgressEncryptNot(int total, long done);
}
