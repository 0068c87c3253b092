/*
 * Parses a list of note files in batches of at most five, running each batch's parses concurrently
 * on the IO scheduler and starting the next batch only when every result of the current one has
 * reached the main thread. startParseTask resets the state, splits the paths into numbered batches
 * in mBatchTasks and starts batch 0. Each batch's completion calls startNextTasks, which advances
 * mCurrentTaskBatchValue until no batch is left and then calls onAllTaskFinished, which clears the
 * subscriptions and notifies the listener. A failed parse becomes an unsuccessful result, so it
 * counts toward its batch just like a success.
 */
package com.android.notes.easyshare.mov.parese;

import com.android.notes.easyshare.mov.applebean.NotePathBean;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ThreadUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class NoteSingleParseTaskManager {

    private static final String TAG = "NoteSingleParseTask";
    /**
     * Maps each batch index to its slice of the input list; the slices are subList views, so the
     * caller's list must not be structurally changed while batches are pending.
     */
    private final HashMap<Integer, List<NotePathBean>> mBatchTasks = new HashMap<>();
    /**
     * Number of results still outstanding in the running batch; reaching zero triggers the next
     * batch.
     */
    private final AtomicInteger mTaskCounter = new AtomicInteger();
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    private long mStartTime;
    private ParseNoteListener mParseNoteListener;
    private int mCurrentTaskBatchValue;

    public void startParseTask(List<NotePathBean> paths, ParseNoteListener parseNoteListener) {
        mParseNoteListener = parseNoteListener;
        // An empty or null list goes to startNextTasks here, before the batch state below is
        // reset, and no batches are split for it.
        if (paths == null || paths.isEmpty()) {
            startNextTasks();
            LogUtils2.e(TAG, "startParseTask: paths is empty!");
        }
        mBatchTasks.clear();
        mCurrentTaskBatchValue = 0;
        mStartTime = System.currentTimeMillis();
        if (paths != null && paths.size() > 0) {
            splitTasks(paths);
            if (mBatchTasks.size() > 0 && mBatchTasks.containsKey(0)) {
                startTask(mBatchTasks.get(0));
            } else {
                LogUtils2.e(TAG, "startParseTask: mBatchTasks size is 0 or mBatchTasks not contains key 0");
            }
        } else {
            LogUtils2.e(TAG, "startParseTask: paths size is 0!");
        }
    }

    private static final int MAX_TASK_COUNT_ONCE = 5;

    private void splitTasks(List<NotePathBean> paths) {
        int pathsSize = paths.size();
        // Rounds up so a partial last batch is kept: 12 paths give ceil(12 / 5.0) = 3 batches,
        // covering indices 0–4, 5–9 and 10–11.
        int batchNum = (int) Math.ceil(pathsSize * 1.0 / MAX_TASK_COUNT_ONCE);
        LogUtils2.i(TAG, pathsSize + " Tasks in total, split " + batchNum + " batch");
        for (int index = 0; index < batchNum; index++) {
            List<NotePathBean> tasks = paths.subList(
                    index * MAX_TASK_COUNT_ONCE,
                    Math.min((index * MAX_TASK_COUNT_ONCE + MAX_TASK_COUNT_ONCE), pathsSize));
            if (tasks.size() > 0) {
                mBatchTasks.put(index, tasks);
            }
        }
    }

    private void startNextTasks() {
        // Batch keys run consecutively from 0, so the first missing key means every batch has run.
        mCurrentTaskBatchValue++;
        if (mBatchTasks.containsKey(mCurrentTaskBatchValue)) {
            startTask(mBatchTasks.get(mCurrentTaskBatchValue));
        } else {
            onAllTaskFinished();
        }
    }

    private void startTask(List<NotePathBean> paths) {
        List<Single<ParseNoteResult>> list = new ArrayList<>();
        for (NotePathBean notePathBean : paths) {
            final String path = notePathBean.getPath();
            // onErrorReturn turns a failed parse into a result with success false, so one bad file
            // does not end the merged stream for the rest of its batch.
            list.add(getParseNoteTask(path).onErrorReturn(new Function<Throwable, ParseNoteResult>() {
                @Override
                public ParseNoteResult apply(Throwable throwable) {
                    LogUtils2.e(TAG, "Task " + path + " fail:" + throwable.getMessage());
                    return new ParseNoteResult().setSuccess(false).setPath(path);
                }
            }));
        }
        // Set before subscribing so no decrement can happen before the count is in place;
        // splitTasks stores only non-empty batches, so the count starts at one or more.
        mTaskCounter.set(list.size());
        mDisposables.add(Single.merge(list)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ParseNoteResult>() {
                    @Override
                    public void accept(ParseNoteResult noteResult) {
                        // The result itself is not inspected; only the count of arrivals decides
                        // when the batch is done.
                        if (mTaskCounter.decrementAndGet() == 0) {
                            LogUtils2.i(TAG, "once batch finished, Tasks count:" + paths.size());
                            startNextTasks();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils2.e(TAG, "Task " + mCurrentTaskBatchValue + " fail:" + throwable.getMessage());
                        if (mTaskCounter.decrementAndGet() == 0) {
                            startNextTasks();
                        }
                    }
                }));
    }

    private Single<ParseNoteResult> getParseNoteTask(final String path) {
        // Nothing runs until merge subscribes; RxJava routes an exception thrown by parseXml
        // inside subscribe to onError, which onErrorReturn in startTask then converts into a
        // failed result.
        return Single.create(new SingleOnSubscribe<ParseNoteResult>() {
            @Override
            public void subscribe(SingleEmitter<ParseNoteResult> subscriber) {
                AppleParseXmlHandler appleParseXmlHandler = new AppleParseXmlHandler();
                appleParseXmlHandler.parseXml(path);
                subscriber.onSuccess(new ParseNoteResult().setSuccess(true).setPath(path));
            }
        }).subscribeOn(ThreadUtils.getIoScheduler());
    }

    private void onAllTaskFinished() {
        LogUtils2.d(TAG, "onAllTaskFinished  cost  : " + (System.currentTimeMillis() - mStartTime));
        if (!mDisposables.isDisposed()) {
            // clear disposes the current subscriptions but, unlike dispose, leaves the composite
            // usable for a later startParseTask.
            mDisposables.clear();
        }
        if (null != mParseNoteListener) {
            mParseNoteListener.parseNoteEnd();
        }
    }

    public interface ParseNoteListener {
        void parseNoteEnd();
    }
}
