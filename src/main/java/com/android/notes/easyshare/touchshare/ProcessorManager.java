/*
 * Holds one process-wide registry that maps a notification id to the TouchShareProcessor started
 * for it, so a later cancel request can find and flag that processor.
 */
package com.android.notes.easyshare.touchshare;

import android.content.Context;
import android.net.Uri;

import com.android.notes.utils.LogUtils2;

import java.util.HashMap;
import java.util.List;

import m9.ShareCancelHelper;

/**
 * 此类非线程安全
 */
public final class ProcessorManager {
    private final static String TAG = "ProcessorManager";

    private static volatile ProcessorManager mInstance;
    private HashMap<Integer, TouchShareProcessor> mProcessors = new HashMap<>();

    private ProcessorManager() {
    }

    /**
     * Double-checked locking; the volatile field ensures other threads see a fully constructed
     * instance.
     */
    public static ProcessorManager getInstance() {
        if (mInstance == null) {
            synchronized (ProcessorManager.class) {
                if (mInstance == null) {
                    mInstance = new ProcessorManager();
                }
            }
        }
        return mInstance;
    }

    public void remove(int notifyId) {
        mProcessors.remove(notifyId);
    }

    /**
     * The processor is registered only after process returns and under the id it reports
     * afterwards, so stopTask can look it up by that id.
     */
    public void startTask(HashMap<String, List<Uri>> dir, int fromType) {
        LogUtils2.debug(TAG, "startTask: ");
        TouchShareProcessor touchShareProcessor = new TouchShareProcessor(fromType);
        touchShareProcessor.process(dir);
        mProcessors.put(touchShareProcessor.getNotificationId(), touchShareProcessor);
    }

    /**
     * The cancel helper runs first, even when no processor is registered for notifyId; only a
     * registered processor gets its cancel flag set.
     */
    public void stopTask(Context context, int notifyId) {
        LogUtils2.debug(TAG, "stopTask: ");
        ShareCancelHelper.getInstance().cancel(context, notifyId);
        TouchShareProcessor touchShareProcessor = mProcessors.get(notifyId);
        if (touchShareProcessor == null) {
            LogUtils2.debug(TAG, "stopTask: no processor");
            return;
        }
        touchShareProcessor.setCancel(true);
    }
}
