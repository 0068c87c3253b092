/*
 * Binder endpoint for a move-out run. moveOutNotes builds the tasks on the service, resets the
 * shared counters and asks NoteTaskManager to bind, handing over a MoveOutBatchCallback.
 * cancelResetNotes only sets a flag. MoveOutFilter reads that flag, MoveOutSubscriber increments
 * movedCount, and both report through the service.
 */
package com.android.notes.xspace.service;

import com.android.notes.utils.LogUtils2;

import tasks.NoteTaskManager;

import java.util.List;

import moveout.MoveOutProgressListener;
import moveout.MoveOutService;

class MoveOutServiceImpl extends MoveOutService.MoveOutServiceStub {
    final XSpaceResetNotesService service;

    MoveOutServiceImpl(XSpaceResetNotesService service) {
        this.service = service;
    }

    /**
     * Volatile fields, written on the binder thread and read on the stream's scheduler thread.
     */
    volatile boolean cancelled = false;
    volatile int movedCount = 0;

    @Override
    public void moveOutNotes(MoveOutProgressListener listener) {
        // With no notes and no to-dos the listener gets 0 of 0 with code 4, and no bind is
        // attempted.
        List<Object> tasks = service.buildTasks();
        LogUtils2.debug("XSpaceResetNotesService", "moveOutNotes start. allTasks size:" + tasks.size());
        if (tasks.isEmpty()) {
            service.reportProgress(listener, 0, 0, 4);
            return;
        }
        int total = tasks.size();
        // Both are reset before binding, so a new run starts at zero and a cancel left over from
        // an earlier run does not stop it.
        movedCount = 0;
        cancelled = false;
        NoteTaskManager.getInstance().bindService(new MoveOutBatchCallback(this, tasks, listener, total));
    }

    @Override
    public void cancelResetNotes() {
        // Only the flag is set; the stream stops when MoveOutFilter next tests an item.
        cancelled = true;
        LogUtils2.debug("XSpaceResetNotesService", "on cancelResetNotes");
    }
}
