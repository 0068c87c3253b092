package manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.android.notes.accountclean.AccountSwitchUtils;
import com.android.notes.accountclean.clean.DataCleanConfig;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.NotesUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import listener.ProgressListener;

/**
 * Cleans the data a signed-out account left behind. Each removed account's openid is queued (in
 * DataCleanConfig); once an account signs in, the queued accounts' data is moved to it one task
 * after another (AccountSwitchUtils.resetOldAccount) on a worker thread. A failed task stays at the
 * head of the queue until it is retried. Listeners hear the overall progress and the end.
 */
public class DataCleanManager implements ProgressListener {
    private static final String TAG = "DataCleanManager";

    private static volatile DataCleanManager sInstance;

    private final Context context;
    private final DataCleanConfig config;
    private final List<ProgressListener> listeners = new CopyOnWriteArrayList<>();
    private final AtomicBoolean running = new AtomicBoolean(false);
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static DataCleanManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DataCleanManager.class) {
                if (sInstance == null) {
                    sInstance = new DataCleanManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private DataCleanManager(Context context) {
        this.context = context;
        this.config = DataCleanConfig.getInstance(context);
    }

    public void addListener(ProgressListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ProgressListener listener) {
        listeners.remove(listener);
    }

    /** Queues the signed-out account's data for cleaning. */
    public void onAccountRemoved(String openId) {
        LogUtils2.debug(TAG, "onAccountRemoved, empty=" + TextUtils.isEmpty(openId));
        if (!TextUtils.isEmpty(openId)) {
            config.addTask(openId);
        }
    }

    /** The account that signs in again keeps its data: its own queued task is dropped. */
    public void onAccountLogin(String openId) {
        if (TextUtils.isEmpty(openId)) {
            return;
        }
        NotesUtils.setLastAccountOpenId(openId);
        if (config.getTaskIds().contains(openId) && !running.get()) {
            config.removeTask(openId);
        }
    }

    public boolean hasPendingTasks() {
        return !config.getTaskIds().isEmpty();
    }

    public boolean shouldStartClean() {
        return hasPendingTasks() && !running.get();
    }

    public boolean isRunning() {
        return running.get();
    }

    /** Starts working through the queue; false when there is nothing to do or a run is going. */
    public boolean startClean() {
        if (!hasPendingTasks() || !running.compareAndSet(false, true)) {
            return false;
        }
        NotesUtils.setCleanStartTime(System.currentTimeMillis());
        NotesUtils.setCleanEndTime(0L);
        executor.execute(this::runQueue);
        return true;
    }

    /** Runs the failed head task (and the rest of the queue) again. */
    public boolean retryTask() {
        if (running.get() || !hasPendingTasks()) {
            return false;
        }
        if (config.isCurrentFailed()) {
            config.setCurrentStatus(DataCleanConfig.TaskStatus.IDLE);
        }
        return startClean();
    }

    private void runQueue() {
        for (ProgressListener listener : listeners) {
            listener.start();
        }
        boolean success = true;
        String message = "";
        while (hasPendingTasks()) {
            String openId = config.getCurrentId();
            config.setCurrentStatus(DataCleanConfig.TaskStatus.RUNNING);
            config.setCurrentProgress(0);
            final boolean[] result = {false};
            final String[] resultMessage = {""};
            cleanAccount(openId, new ProgressListener() {
                @Override
                public void start() {
                }

                @Override
                public void onProgress(double progress) {
                    config.setCurrentProgress(progress);
                    DataCleanManager.this.onProgress(progress);
                }

                @Override
                public void onFinished(boolean ok, String msg) {
                    result[0] = ok;
                    resultMessage[0] = msg;
                }
            });
            if (!result[0]) {
                config.setCurrentStatus(DataCleanConfig.TaskStatus.FAILED);
                config.setCurrentMessage(resultMessage[0]);
                success = false;
                message = resultMessage[0];
                break;
            }
            config.setCurrentStatus(DataCleanConfig.TaskStatus.SUCCEED);
            config.onTaskCompleted();
            if (!config.finishCurrentTask()) {
                break;
            }
        }
        NotesUtils.setCleanEndTime(System.currentTimeMillis());
        if (success) {
            NotesUtils.setCleanPendingFlag(false);
        }
        running.set(false);
        onFinished(success, message);
    }

    /**
     * Moves the old account's data to the signed-in account; the mover reports to the listener.
     */
    private void cleanAccount(String oldOpenId, ProgressListener listener) {
        try {
            AccountSwitchUtils.getInstance().resetOldAccount(context, oldOpenId, listener);
        } catch (RuntimeException e) {
            LogUtils2.error(TAG, "cleanAccount failed: " + e);
            listener.onFinished(false, String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void start() {
    }

    /** Turns a task's progress into the progress over all tasks of this run. */
    @Override
    public void onProgress(double progress) {
        Pair<Integer, Integer> counts = config.getCounts();
        int total = Math.max(1, counts.second);
        double overall = Math.min(1.0, (counts.first + progress) / total);
        for (ProgressListener listener : listeners) {
            listener.onProgress(overall);
        }
    }

    @Override
    public void onFinished(boolean success, String message) {
        LogUtils2.debug(TAG, "clean finished, success=" + success);
        for (ProgressListener listener : listeners) {
            listener.onFinished(success, message);
        }
    }
}
