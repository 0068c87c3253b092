/*
 * Keeps an ordered queue of data-clean task IDs for a singleton, stored as a JSON array in the
 * "data_clean_config" SharedPreferences. A parallel in-memory queue of TaskItem objects has the
 * current task at its head. On first use, load reads the ID list, rebuilds the queue through
 * resetQueue and reads the lifetime counters. addTask, removeTask and finishCurrentTask change
 * taskIds and taskQueue together and save the list. The setCurrent* and isCurrent* methods all act
 * on the queue head found with peek.
 */
package com.android.notes.accountclean.clean;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.android.notes.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;

public class DataCleanConfig {
    public static enum TaskStatus {
        IDLE, // 等待开始
        RUNNING, // 执行中
        PAUSED, // 执行暂停
        SUCCEED, // 执行完成成功
        FAILED, // 执行完成失败
        ERROR // 异常状态，不可预测。
    }

    /**
     * Mutable state of one task; its fields are package-private and are written by the
     * DataCleanConfig setters that target the queue head.
     */
    public static class TaskItem {
        String taskId;
        TaskStatus status = TaskStatus.IDLE;
        double progress = 0;
        long bytes = 0;
        long total = 0;
        String message = "";

        public TaskStatus getStatus() {
            return status;
        }

        public String getTaskId() {
            return taskId;
        }

        public void setStatus(TaskStatus status) {
            this.status = status;
        }
    }

    // 清理数据队列。
    // 第一个（queue.peek）清理任务，
    // 其余为等待任务，
    // 逐个按任务顺序进行执行。
    private final ConcurrentLinkedQueue<TaskItem> taskQueue;
    /**
     * Persisted copy of the queue order; index 0 is the ID of the task at the head of taskQueue.
     */
    private final List<String> taskIds;
    private final SharedPreferences prefs;
    /**
     * queueSize and completedCount count only the current run, are kept only in memory, and are
     * reported together by getCounts.
     */
    private int queueSize;
    private int completedCount;
    /**
     * The two total counters are saved to preferences on every change, so they survive a process
     * restart and clearAll.
     */
    private int totalAddedCount;
    private int totalCompletedCount;

    private static volatile DataCleanConfig instance;

    /**
     * Double-checked locking on the volatile field builds one instance; the context passed on
     * later calls is ignored.
     */
    public static DataCleanConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (DataCleanConfig.class) {
                if (instance == null) {
                    instance = new DataCleanConfig(context);
                }
            }
        }
        return instance;
    }

    private DataCleanConfig(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("data_clean_config", Context.MODE_PRIVATE);
        taskIds = new CopyOnWriteArrayList<>();
        taskQueue = new ConcurrentLinkedQueue<>();
        load();
    }

    private void resetQueue() {
        taskQueue.clear();
        for (int i = 0; i < taskIds.size(); i++) {
            TaskItem taskItem = new TaskItem();
            taskItem.taskId = taskIds.get(i);

            // 第一个任务，需要按状态标记。
            if (i == 0) {
                // setCurrentStatus saves the status as its ordinal, so this lookup depends on the
                // enum keeping its declared order.
                int statusValue = prefs.getInt("task_status", TaskStatus.IDLE.ordinal());
                TaskStatus status = TaskStatus.values()[statusValue];
                // Only FAILED is restored for the head; RUNNING, PAUSED or SUCCEED saved before a
                // restart come back as IDLE.
                if (TaskStatus.FAILED.equals(status)) {
                    taskItem.status = TaskStatus.FAILED;
                } else {
                    taskItem.status = TaskStatus.IDLE;
                }
            } else {
                taskItem.status = TaskStatus.IDLE;
            }
            taskQueue.add(taskItem);
        }

        // Three persisted IDs give getCounts (0, 3) right after loading.
        queueSize = taskIds.size();
        completedCount = 0;
    }

    private void load() {
        // A missing key falls back to "[]", which parses to an empty list, so there are no tasks.
        String taskIdsJson = prefs.getString("task_queue", "[]");
        if (TextUtils.isEmpty(taskIdsJson)) {
            LogUtils2.error("DataCleanConfig", "Failed to load task queue from preferences.");
            return;
        }

        // Malformed JSON yields an empty list instead of an exception, so load goes on with no
        // tasks.
        List<String> ids = parseTaskIds(taskIdsJson);
        taskIds.addAll(ids);

        // 重建队列状态。
        resetQueue();

        totalAddedCount = prefs.getInt("total_added_count", 0);
        totalCompletedCount = prefs.getInt("total_completed_count", 0);
    }

    // 解析任务ID列表
    private List<String> parseTaskIds(String json) {
        List<String> result = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                result.add(jsonArray.getString(i));
            }
        } catch (Exception e) {
            result = new ArrayList<>();
        }
        return result;
    }

    // 持久化存储任务ID列表
    private void save() {
        prefs.edit().putString("task_queue", serializeTaskIds()).apply();
    }

    // 序列化任务ID列表
    private String serializeTaskIds() {
        JSONArray jsonArray = new JSONArray();
        for (String taskId : taskIds) {
            jsonArray.put(taskId);
        }
        return jsonArray.toString();
    }

    public void addTask(String taskId) {
        // Duplicate IDs are ignored. The list is saved before the item is queued, and onTaskAdded
        // then raises both the run count and the lifetime count.
        if (!taskIds.contains(taskId)) {
            taskIds.add(taskId);
            save();
            TaskItem item = new TaskItem();
            item.taskId = taskId;
            item.status = TaskStatus.IDLE;
            taskQueue.add(item);
            onTaskAdded();
        }
    }

    public Pair<Integer, Integer> getCounts() {
        return new Pair<>(completedCount, queueSize);
    }

    public TaskItem getCurrentTask() {
        return taskQueue.peek();
    }

    /**
     * Returns "-1" when no task is queued.
     */
    public String getCurrentId() {
        if (taskIds != null && !taskIds.isEmpty()) {
            return taskIds.get(0);
        } else {
            return "-1";
        }
    }

    public List<String> getTaskIds() {
        return new ArrayList<>(taskIds); // 返回副本防止外部修改
    }

    public TaskStatus getCurrentStatus() {
        TaskItem task = taskQueue.peek();
        if (task != null) {
            return task.status;
        }
        // ERROR here means the queue is empty, not that a task failed.
        return TaskStatus.ERROR;
    }

    public int getTotalAdded() {
        return totalAddedCount;
    }

    public int getTotalCompleted() {
        return totalCompletedCount;
    }

    // 增加已添加任务计数
    public void onTaskAdded() {
        queueSize++;
        totalAddedCount++;
        prefs.edit().putInt("total_added_count", totalAddedCount).apply();
    }

    // 增加已完成任务计数
    public void onTaskCompleted() {
        completedCount++;
        totalCompletedCount++;
        prefs.edit().putInt("total_completed_count", totalCompletedCount).apply();
    }

    // 检查当前任务是否处于失败状态
    public boolean isCurrentFailed() {
        TaskItem task = taskQueue.peek();
        return task != null && task.status == TaskStatus.FAILED;
    }

    // 完成当前任务。
    public boolean finishCurrentTask() {
        // Drops the head from both the ID list and the queue. A false result means nothing was
        // left and all state was cleared; true means another task waits. It does not count a
        // completion, so onTaskCompleted is called on its own.
        if (!taskIds.isEmpty()) {
            taskIds.remove(0);
            save();
        }

        taskQueue.poll();
        if (taskQueue.isEmpty()) {
            clearAll();
            return false;
        }

        return true;
    }

    public void removeTask(String taskId) {
        // Any ID can be removed, the head included. The loop stops after the first match, and the
        // persisted added count is lowered so the task no longer counts as added.
        if (taskIds.remove(taskId)) {
            save();
            // 从队列中移除该任务。
            for (TaskItem ti : taskQueue) {
                if (TextUtils.equals(taskId, ti.taskId)) {
                    taskQueue.remove(ti);
                    queueSize--;
                    break;
                }
            }

            // 更新统计
            totalAddedCount--;
            prefs.edit().putInt("total_added_count", totalAddedCount).apply();
        }
    }

    // 清空所有任务。
    public void clearAll() {
        // Only the ID list and the run counters are reset; the saved "task_status" and the
        // lifetime totals remain.
        prefs.edit().remove("task_queue").apply();
        taskIds.clear();
        taskQueue.clear();
        queueSize = 0;
        completedCount = 0;
    }

    // 设置当前消息
    public void setCurrentMessage(String message) {
        TaskItem task = taskQueue.peek();
        if (task != null) {
            task.message = message;
        }
    }

    // 设置当前进度
    public void setCurrentProgress(double progress) {
        TaskItem task = taskQueue.peek();
        if (task != null) {
            task.progress = progress;
        }
    }

    // 设置当前字节
    public void setCurrentBytes(long bytes) {
        TaskItem task = taskQueue.peek();
        if (task != null) {
            task.bytes = bytes;
        }
    }

    // 设置当前状态
    public void setCurrentStatus(TaskStatus status) {
        TaskItem task = taskQueue.peek();
        if (task != null) {
            task.status = status;
        }
        // The status is saved even when the queue is empty, so resetQueue reads it on the next
        // load.
        prefs.edit().putInt("task_status", status.ordinal()).apply();
    }

    public boolean isCurrentRunning() {
        TaskItem task = taskQueue.peek();
        return task != null && task.status == TaskStatus.RUNNING;
    }
}
