/*
 * Delivered on the main thread after a successful download: after DelayUtils.delay(60) it removes
 * the task from DownloadManager so another can be enqueued, then hands the target file's absolute
 * path to the callback.
 */
package com.vivo.upgradelibrary.common.upgrademode.download;

import com.vivo.upgradelibrary.common.modulebridge.DelayUtils;

/**
 * <p> 下载成功任务
 */
final class SuccessTask implements Runnable {

    final DownloadTask task;

    final String path;

    SuccessTask(DownloadTask task, String path) {
        this.task = task;
        this.path = path;
    }

    @Override
    public final void run() {
        DelayUtils.delay(60);
        DownloadManager.getInstance().remove(task);
        if (task.callback != null) {
            task.callback.onDownloadSuccess(path);
        }
    }
}
