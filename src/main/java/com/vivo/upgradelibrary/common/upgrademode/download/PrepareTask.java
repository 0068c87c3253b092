/*
 * Posted first by DownloadTask.run, so the callback's prepareDownload runs on the main thread
 * before any progress or result callback.
 */
package com.vivo.upgradelibrary.common.upgrademode.download;

/**
 * <p> 准备下载任务
 */
final class PrepareTask implements Runnable {

    final DownloadTask task;

    PrepareTask(DownloadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        if (task.callback != null) {
            task.callback.prepareDownload();
        }
    }
}
