/*
 * A stream-stopping predicate for a move-out batch. It reads the cancel flag shared through
 * MoveOutServiceImpl and each task's success, and reports cancellation as code 3.
 */
package com.android.notes.xspace.service;

import tasks.TaskResult;

import functions.ItemPredicate;

class MoveOutFilter implements ItemPredicate {
    final MoveOutBatchCallback batchCallback;

    MoveOutFilter(MoveOutBatchCallback batchCallback) {
        this.batchCallback = batchCallback;
    }

    // true stops the stream: on cancel or on the first failed task
    public boolean shouldProcess(TaskResult t) {
        // On cancel, code 3 is sent with the count moved so far, for example 5 of 8, before true
        // is returned.
        if (batchCallback.serviceImpl.cancelled) {
            batchCallback.serviceImpl.service.reportProgress(batchCallback.listener, batchCallback.serviceImpl.movedCount, batchCallback.total, 3);
        }
        return batchCallback.serviceImpl.cancelled || !t.isSuccess();
    }

    @Override
    public boolean test(Object o) {
        // Every stream item is cast to TaskResult, so any other type throws ClassCastException
        // here.
        return shouldProcess((TaskResult) o);
    }
}
