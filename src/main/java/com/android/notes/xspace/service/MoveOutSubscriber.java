package com.android.notes.xspace.service;

import com.android.notes.utils.LogUtils2;

import tasks.TaskResult;

import io.reactivex.subscribers.DisposableSubscriber;

class MoveOutSubscriber extends DisposableSubscriber<Object> {
    final MoveOutBatchCallback batchCallback;
    private boolean failureReported;

    MoveOutSubscriber(MoveOutBatchCallback batchCallback) {
        this.batchCallback = batchCallback;
    }

    /**
     * Only a success advances movedCount, then reports code 1. Example: the third success of 8
     * gives onProgress(3, 8, 1). A failure reports code 4 with the count unchanged.
     */
    public void handleResult(TaskResult result) {
        if (result.isSuccess()) {
            batchCallback.serviceImpl.movedCount++;
            batchCallback.serviceImpl.service.reportProgress(batchCallback.listener, batchCallback.serviceImpl.movedCount, batchCallback.total, 1);
        } else {
            failureReported = true;
            batchCallback.serviceImpl.service.reportProgress(batchCallback.listener, batchCallback.serviceImpl.movedCount, batchCallback.total, 4);
        }
    }

    @Override
    public void onError(Throwable e) {
        // a finished run counts as disposed, so the service's onDestroy does not end it again
        dispose();
        batchCallback.serviceImpl.service.reportProgress(batchCallback.listener, batchCallback.serviceImpl.movedCount, batchCallback.total, 4);
        LogUtils2.debug("XSpaceResetNotesService", "moveOutNotes fail." + e.getMessage());
    }

    @Override
    public void onComplete() {
        dispose();
        // A cancel was already reported as code 3 by MoveOutFilter, so completion adds nothing.
        if (batchCallback.serviceImpl.cancelled) {
            return;
        }
        // Only moving every task gives code 2. Anything short of that gives 4, unless a failure
        // that stopped the stream, such as 7 of 8, was already reported as 4 by handleResult.
        boolean res = (batchCallback.serviceImpl.movedCount == batchCallback.total);
        LogUtils2.debug("XSpaceResetNotesService", "moveOutNotes end. is all data?: " + res);
        if (res) {
            batchCallback.serviceImpl.service.reportProgress(batchCallback.listener, batchCallback.serviceImpl.movedCount, batchCallback.total, 2);
        } else if (!failureReported) {
            batchCallback.serviceImpl.service.reportProgress(batchCallback.listener, batchCallback.serviceImpl.movedCount, batchCallback.total, 4);
        }
    }

    @Override
    public void onNext(Object o) {
        handleResult((TaskResult) o);
    }
}
