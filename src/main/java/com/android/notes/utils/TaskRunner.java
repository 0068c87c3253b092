/*
 * Runs work on two lazily created thread pools and hands results back to the UI thread. A general
 * pool takes plain Runnables, listener-wrapped Runnables and BackgroundTasks, starting a new
 * thread when the pool rejects work; a picture pool takes picture work and ordered batches. A
 * BackgroundTask's onPreExecute runs on the caller's thread when it is wrapped, and doInBackground
 * runs on a worker. dismissDialog and onPostExecute are then posted back through the Activity or
 * Handler. SequentialRunner lets a batch compute in parallel while a shared lock, counter and
 * per-task Conditions release results in list order.
 */
package com.android.notes.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TaskRunner {
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * With 8 CPUs this is max(2, min(7, 4)) = 4 core threads; with 1 CPU it is max(2, min(0, 4)) =
     * 2, so the value stays between 2 and 4.
     */
    public static final int corePoolSize = Math.max(2, Math.min(cpuCount - 1, 4));
    /**
     * With 8 CPUs this gives 17 threads; with 1 CPU it gives 3.
     */
    public static final int maxPoolSize = (cpuCount * 2) + 1;
    /**
     * Threads beyond the core size start only once these 128 slots are full. When the slots are
     * full and maxPoolSize threads are busy, execute throws RejectedExecutionException and the
     * callers below start a plain Thread instead.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(128);

    /**
     * A nested holder class, so the pool is built on first use by JVM class initialization, which
     * runs once even when several threads call it first.
     */
    private static class BackgroundExecutorHolder {
        /**
         * Threads are named with a running counter, the first being notes_td#1; the static block
         * lets core threads also exit after 30 idle seconds.
         */
        private static Executor executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 30, TimeUnit.SECONDS, workQueue, new ThreadFactory() {
            final AtomicInteger mCount = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                String threadName = "notes_td#" + this.mCount.getAndIncrement();
                NoteLog.debug("ThreadPoolUtils", "newThread " + threadName);
                return new Thread(r, threadName);
            }
        });

        static {
            ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
            NoteLog.debug("ThreadPoolUtils", "THREAD_POOL_EXECUTOR init");
        }
    }

    private static class PicExecutorHolder {
        /**
         * The queue is unbounded, so it never fills, and the pool does not grow beyond its 20 core
         * threads; idle threads still exit after 30 seconds.
         */
        private static Executor executor = new ThreadPoolExecutor(20, 21, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            final AtomicInteger mCount = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                String threadName = "notes_pic_td#" + this.mCount.getAndIncrement();
                NoteLog.debug("ThreadPoolUtils", "newThread " + threadName);
                return new Thread(r, threadName);
            }
        });

        static {
            ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
            NoteLog.debug("ThreadPoolUtils", "THREAD_POOL_EXECUTOR_FOR_PIC init");
        }
    }

    /**
     * A rejected command still runs, on a new unpooled thread, so callers never see the rejection.
     */
    public static void execute(Runnable command) {
        try {
            BackgroundExecutorHolder.executor.execute(command);
        } catch (RejectedExecutionException ex) {
            NoteLog.error("ThreadPoolUtils", "ThreadPoolUtils rejectedExecutionException, " + ex.toString());
            new Thread(command).start();
        }
    }

    public static void executeOnPicPool(Runnable command) {
        PicExecutorHolder.executor.execute(command);
    }

    /**
     * The listener callbacks run on the worker thread, not the UI thread.
     */
    public static void executeWithListener(Runnable command, TaskListener listener) {
        ListenedRunnable r = new ListenedRunnable(command, listener);
        try {
            BackgroundExecutorHolder.executor.execute(r);
        } catch (RejectedExecutionException ex) {
            NoteLog.error("ThreadPoolUtils", "ThreadPoolUtils rejectedExecutionException, " + ex.toString());
            new Thread(r).start();
        }
    }

    public static void executeTask(BackgroundTask bt, Activity baseActivity) {
        TaskRunnable tr = new TaskRunnable(bt, baseActivity);
        try {
            BackgroundExecutorHolder.executor.execute(tr);
        } catch (RejectedExecutionException ex) {
            NoteLog.error("ThreadPoolUtils", "ThreadPoolUtils rejectedExecutionException, " + ex.toString());
            new Thread(tr).start();
        }
    }

    /**
     * Same flow as executeTask, but results are posted through the given Handler.
     */
    public static void executeTaskOnHandler(BackgroundTask bt, Handler handler) {
        TaskRunnable tr = new TaskRunnable(bt, handler);
        try {
            BackgroundExecutorHolder.executor.execute(tr);
        } catch (RejectedExecutionException ex) {
            NoteLog.error("ThreadPoolUtils", "ThreadPoolUtils rejectedExecutionException, " + ex.toString());
            new Thread(tr).start();
        }
    }

    // Runs the tasks in parallel but delivers their results on the UI thread in list order.
    public static void executeSequentially(ArrayList<BackgroundTask> bts, Activity baseActivity) {
        SequentialRunner sr = new SequentialRunner(bts, baseActivity);
        ArrayList<SequentialRunner.OrderedTask> tasks = sr.getTasks();
        Iterator<SequentialRunner.OrderedTask> it = tasks.iterator();
        while (it.hasNext()) {
            SequentialRunner.OrderedTask orTask = it.next();
            try {
                // Tasks are submitted in list order, so the FIFO queue starts earlier tasks first;
                // each one already ran onPreExecute when SequentialRunner built it.
                PicExecutorHolder.executor.execute(orTask);
            } catch (RejectedExecutionException ex) {
                NoteLog.error("ThreadPoolUtils", "ThreadPoolUtils rejectedExecutionException, " + ex.toString());
                new Thread(orTask).start();
            }
        }
    }

    public static Executor getPicExecutor() {
        return PicExecutorHolder.executor;
    }

    public interface ResultCallback<T> {
        void onResult(T t);
    }

    public interface TaskListener {
        void onStart();

        void onFinish();
    }

    public static abstract class BackgroundTask<T> {
        /**
         * startTime and progressDialog are overwritten each time the task is wrapped, so one
         * instance tracks a single run.
         */
        long startTime;
        ProgressDialog progressDialog;
        /**
         * True only when createProgressDialog returned a dialog; it turns on both the minimum wait
         * and the dismissal.
         */
        boolean showDialog = false;

        @UiThread
        protected abstract void onPostExecute(T t);

        @WorkerThread
        protected abstract T doInBackground();

        @UiThread
        protected void onPreExecute() {
            // Taken before the task is queued, so queue time counts toward the minimum dialog
            // time.
            this.startTime = System.currentTimeMillis();
            this.progressDialog = createProgressDialog();
            this.showDialog = this.progressDialog != null;
        }

        /**
         * notifyStart in both wrappers posts this to the UI thread at the start of run.
         */
        @UiThread
        protected void onCancelled() {
        }

        // Keeps a shown progress dialog visible for at least the minimum duration.
        @WorkerThread
        private void waitMinimumTime() {
            if (this.showDialog) {
                long minDuration = StaticUtils.longDefault600;
                // Math.abs stops a clock that moved backwards from giving a negative duration.
                // With a minimum of M ms and 250 ms elapsed, the thread sleeps M - 250 ms; at or
                // past M it does not sleep. An interrupt cuts the sleep short and is ignored.
                long duration = Math.abs(System.currentTimeMillis() - this.startTime);
                if (minDuration > duration) {
                    minDuration -= duration;
                } else {
                    minDuration = 0;
                }
                if (minDuration > 0) {
                    try {
                        Thread.sleep(minDuration);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

        @UiThread
        private void dismissDialog() {
            // isShowing is checked so a dialog that is already gone is not dismissed again.
            if (this.showDialog && this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        }

        /**
         * Returns null by default, so no dialog is tracked and no minimum wait happens; overriding
         * it supplies a dialog.
         */
        protected ProgressDialog createProgressDialog() {
            return null;
        }
    }

    /**
     * All OrderedTasks of one batch share one lock and one counter holding the index whose result
     * goes out next. They also share a list of Conditions in which entry i is awaited only by task
     * i.
     */
    private static class SequentialRunner {
        private ArrayList<OrderedTask> tasks = new ArrayList<>();

        public static class OrderedTask implements Runnable {
            private BackgroundTask task;
            private WeakReference<Activity> activityRef;
            private Handler handler;
            private final Lock lock;
            private int index;
            private ArrayList<Condition> conditions;
            private AtomicInteger counter;

            /**
             * onPreExecute is called here, on the thread that builds the runner.
             */
            OrderedTask(BackgroundTask task, Activity baseActivity, Lock lock, ArrayList<Condition> conditions, int index, AtomicInteger counter) {
                this.task = task;
                this.task.onPreExecute();
                this.activityRef = new WeakReference<>(baseActivity);
                this.lock = lock;
                this.index = index;
                this.conditions = conditions;
                this.counter = counter;
            }

            @Override
            public void run() {
                postToUi(() -> {
                    notifyStart();
                });
                Object result = null;
                // doInBackground runs without the lock, so the whole batch computes in parallel. A
                // thrown exception leaves result null, and null is still delivered in turn.
                if (this.task != null) {
                    try {
                        result = this.task.doInBackground();
                    } catch (Exception ex) {
                        NoteLog.errorWithTrace("ThreadPoolUtils", "<run>", ex);
                    }
                }
                try {
                    this.lock.lock();
                    while (true) {
                        // Wait until it is this task's turn, giving up after a timeout.
                        if (this.index != this.counter.intValue()) {
                            NoteLog.debug("ThreadPoolUtils", "waitCurrent " + this.index);
                            // await releases the lock while waiting and returns true when
                            // signalled, after which the loop rechecks the counter. After 8
                            // seconds it returns false, and the task falls through to deliver its
                            // result out of turn while still advancing the counter.
                            if (this.conditions.get(this.index).await(8, TimeUnit.SECONDS)) {
                                continue;
                            }
                        }
                        final Object finalResult = result;
                        postToUi(() -> notifyResult(finalResult));
                        // With three tasks where task 2 finishes first, task 2 waits on condition
                        // 2. Task 0 posts, the counter becomes 1 and condition 1 is signalled.
                        // Task 1 posts, the counter becomes 2 and condition 2 wakes task 2, which
                        // now matches and posts. A signal with no waiter does no harm, because
                        // each task checks the counter under the lock before waiting.
                        int nextIndex = this.counter.incrementAndGet();
                        // The last task has no successor to signal.
                        if (nextIndex < this.conditions.size()) {
                            this.conditions.get(nextIndex).signal();
                            NoteLog.debug("ThreadPoolUtils", "notifyNext " + nextIndex + ", c=" + this.index);
                        }
                        return;
                    }
                } catch (Exception ex2) {
                    NoteLog.errorWithTrace("ThreadPoolUtils", "lock catch exception ", ex2);
                } finally {
                    // Runs even when an exception ends the wait, so other tasks can still take the
                    // lock.
                    this.lock.unlock();
                }
            }

            private void notifyStart() {
                if (this.task != null) {
                    this.task.onCancelled();
                }
            }

            private void notifyResult(Object result) {
                if (this.task != null) {
                    this.task.dismissDialog();
                    this.task.onPostExecute(result);
                }
            }

            /**
             * The activity is held weakly; once it is collected and no handler is set, the UI
             * callback is dropped.
             */
            private void postToUi(Runnable uiR) {
                Activity activity = null;
                if (this.activityRef != null) {
                    activity = this.activityRef.get();
                }
                if (activity != null) {
                    activity.runOnUiThread(uiR);
                } else if (this.handler != null) {
                    this.handler.post(uiR);
                }
            }
        }

        /**
         * Creates one Condition per task from the shared lock, with indexes matching list
         * positions.
         */
        SequentialRunner(ArrayList<BackgroundTask> bts, Activity baseActivity) {
            AtomicInteger counter = new AtomicInteger(0);
            Lock lock = new ReentrantLock();
            ArrayList<Condition> conditions = new ArrayList<>();
            int size = bts.size();
            for (int i = 0; i < size; i++) {
                BackgroundTask task = bts.get(i);
                conditions.add(lock.newCondition());
                this.tasks.add(new OrderedTask(task, baseActivity, lock, conditions, i, counter));
            }
        }

        public ArrayList<OrderedTask> getTasks() {
            return this.tasks;
        }
    }

    /**
     * Wraps one BackgroundTask for the general pool. It posts the start notice to the UI, does the
     * work and the minimum dialog wait on the worker, then posts the result back to the UI.
     */
    public static class TaskRunnable implements Runnable {
        private BackgroundTask task;
        private WeakReference<Activity> activityRef;
        private Handler handler;

        TaskRunnable(BackgroundTask task, Activity baseActivity) {
            this.task = task;
            this.task.onPreExecute();
            this.activityRef = new WeakReference<>(baseActivity);
        }

        /**
         * Handler variant: activityRef stays null, so postToUi always goes through the handler.
         */
        public TaskRunnable(BackgroundTask task, Handler handler) {
            this.task = task;
            this.task.onPreExecute();
            this.handler = handler;
        }

        @Override
        public void run() {
            postToUi(() -> {
                notifyStart();
            });
            Object result = null;
            if (this.task != null) {
                try {
                    result = this.task.doInBackground();
                    // Reached only when doInBackground returns normally; on an exception, null is
                    // delivered without the minimum wait.
                    this.task.waitMinimumTime();
                } catch (Exception ex) {
                    NoteLog.errorWithTrace("ThreadPoolUtils", "<run>", ex);
                }
            }
            final Object finalResult = result;
            postToUi(() -> {
                notifyResult(finalResult);
            });
        }

        private void notifyStart() {
            if (this.task != null) {
                this.task.onCancelled();
            }
        }

        /**
         * The dialog is dismissed before onPostExecute receives the result.
         */
        private void notifyResult(Object result) {
            if (this.task != null) {
                this.task.dismissDialog();
                this.task.onPostExecute(result);
            }
        }

        private void postToUi(Runnable uiR) {
            Activity activity = null;
            if (this.activityRef != null) {
                activity = this.activityRef.get();
            }
            // runOnUiThread runs the callback immediately when already on the UI thread and posts
            // it otherwise. A collected activity with no handler drops the callback.
            if (activity != null) {
                activity.runOnUiThread(uiR);
            } else if (this.handler != null) {
                this.handler.post(uiR);
            }
        }
    }

    public static class ListenedRunnable implements Runnable {
        private Runnable runnable;
        private TaskListener listener;

        ListenedRunnable(Runnable command, TaskListener listener) {
            this.runnable = command;
            this.listener = listener;
        }

        /**
         * onStart and onFinish run on the worker thread. If the command throws, onFinish is
         * skipped and the exception reaches the pool thread.
         */
        @Override
        public void run() {
            if (this.listener != null) {
                this.listener.onStart();
            }
            if (this.runnable != null) {
                this.runnable.run();
            }
            if (this.listener != null) {
                this.listener.onFinish();
            }
        }
    }
}
