/*
 * Posted to the main thread when a download ends cancelled; after DelayUtils.delay(60) it tells
 * the task's callback, if one is set, about the cancellation.
 */
package com.vivo.upgradelibrary.common.upgrademode.download;

import com.vivo.upgradelibrary.common.modulebridge.DelayUtils;

/**
 * <p> 下载取消任务
 */
final class CancelTask implements Runnable {

    final DownloadTask task;

    CancelTask(DownloadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        DelayUtils.delay(60);
        if (task.callback != null) {
            task.callback.onDownloadCancel();
        }
    }
}
