/*
 * Exports a list of note ids one by one on its own thread, asking ExportManager.buildExportContent
 * to write each in the task's file type. The listener is told, on the main thread, the count after
 * each note and then the last non-empty path. execute starts the worker. cancel sets a flag that
 * is checked before each note and again when each posted callback runs.
 */
package com.android.notes.export;

import android.os.Handler;
import android.os.Looper;

import com.android.notes.share.FileType;
import com.android.notes.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;

import listener.ExportListener;

/**
 * Exports the selected notes (their ids) one after another on a worker thread, each to its own
 * file in the export folder. The listener hears, on the main thread, the count after each note
 * and at the end the last file written.
 */
public class ExportTask {
    private static final String TAG = "ExportTask";

    private final List<Object> noteIds;
    private final FileType fileType;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExportListener exportListener;
    private volatile boolean cancelled;
    private Thread worker;

    public ExportTask(List noteIds, FileType fileType) {
        // Copied, so later changes to the caller's list leave this run as it is.
        this.noteIds = new ArrayList<Object>(noteIds);
        this.fileType = fileType;
    }

    public void setExportListener(ExportListener listener) {
        this.exportListener = listener;
    }

    public void execute() {
        worker = new Thread(this::run, TAG);
        worker.start();
    }

    /**
     * Before execute there is no worker, so only the flag is set.
     */
    public void cancel(boolean mayInterrupt) {
        cancelled = true;
        if (mayInterrupt && worker != null) {
            worker.interrupt();
        }
    }

    private void run() {
        // Stays "" when no note returns a path, and onFinish then receives "".
        String lastPath = "";
        int done = 0;
        for (Object id : noteIds) {
            if (cancelled) {
                return;
            }
            // Each id must be a Number; any other type throws ClassCastException and ends the
            // worker.
            String path = ExportManager.buildExportContent(fileType, ((Number) id).longValue());
            if (path != null && !path.isEmpty()) {
                lastPath = path;
            }
            done++;
            final int progress = done;
            post(() -> {
                if (exportListener != null) {
                    exportListener.onProgress(progress);
                }
            });
        }
        LogUtils2.debug(TAG, "exported " + done + " notes");
        final String result = lastPath;
        post(() -> {
            if (exportListener != null) {
                exportListener.onFinish(result);
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(() -> {
            // Checked when the message runs, so callbacks queued before cancel are dropped too.
            if (!cancelled) {
                runnable.run();
            }
        });
    }
}
