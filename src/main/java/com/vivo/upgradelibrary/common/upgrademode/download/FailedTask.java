/*
 * Delivered on the main thread for a failed download: after DelayUtils.delay(60) it removes the
 * task from DownloadManager, freeing it for a new enqueue, then passes the failure state to the
 * callback.
 */
package com.vivo.upgradelibrary.common.upgrademode.download;

import com.vivo.upgradelibrary.common.modulebridge.DelayUtils;

/**
 * <p> 失败任务
 */
final class FailedTask implements Runnable {

    final DownloadTask task;

    final DownloadState result;

    FailedTask(DownloadTask task, DownloadState result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public final void run() {
        DelayUtils.delay(60);
        DownloadManager.getInstance().remove(task);
        if (task.callback != null) {
            task.callback.onDownloadFailed(result);
        }
    }
}
