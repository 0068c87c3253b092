package com.vivo.easytransfer.chunk;

/** Stand-in for the migration app's progress callback: the end of a backup or restore with its code (0 success). */
public interface ProgressCallBack {
    void onFinish(int code);
}
