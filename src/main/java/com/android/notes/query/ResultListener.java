/*
 * Receives NotesOpenTask's boolean outcome as separate success and failure calls.
 */
package com.android.notes.query;

/**
 * 打开任务的结果回调
 */
public interface ResultListener{
    void onSuccess(boolean result);
    void onFailure(boolean result);
}
