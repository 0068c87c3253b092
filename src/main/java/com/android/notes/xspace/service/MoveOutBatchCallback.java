/*
 * Runs one move-out batch once NoteTaskManager has bound its service. The task list is streamed on
 * the provider's scheduler, cut off by MoveOutFilter and consumed by MoveOutSubscriber. The fields
 * are shared with both, so they can reach the service, the listener and the total. A failed bind
 * ends the run at once with code 4.
 */
package com.android.notes.xspace.service;

import com.android.notes.utils.LogUtils2;

import tasks.NoteTaskManager;

import io.reactivex.disposables.Disposable;

import java.util.List;

import flow.ItemObservable;

import moveout.MoveOutProgressListener;

import scheduling.SchedulerProvider;

class MoveOutBatchCallback implements NoteTaskManager.BindCallback {
    final List<Object> tasks;
    final MoveOutServiceImpl serviceImpl;
    final MoveOutProgressListener listener;
    final int total;

    MoveOutBatchCallback(MoveOutServiceImpl serviceImpl, List<Object> tasks, MoveOutProgressListener listener, int total) {
        this.serviceImpl = serviceImpl;
        this.tasks = tasks;
        this.listener = listener;
        this.total = total;
    }

    @Override
    public void onBound() {
        // The subscription is stored on the service so that its onDestroy can dispose an
        // unfinished run and end the task itself.
        serviceImpl.service.pendingSubscription = (Disposable) ItemObservable.fromList(tasks)
            .observeOn(SchedulerProvider.scheduler())
            .takeUntil(new MoveOutFilter(this))
            .subscribeWith(new MoveOutSubscriber(this));
    }

    @Override
    public void onBindFailed() {
        LogUtils2.debug("XSpaceResetNotesService", "binderService error");
        // Nothing was moved, so progress is 0 of total. Code 4 also makes reportProgress call
        // onTaskEnd.
        serviceImpl.service.reportProgress(listener, 0, total, 4);
    }
}
