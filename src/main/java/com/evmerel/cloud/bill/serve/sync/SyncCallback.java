package com.evmerel.cloud.bill.serve.sync;

/**
 * 账单同步回调接口
 */
public interface SyncCallback {

    /**
     * 账单同步开始回调
     */
    void onStart();

    /**
     * 账单同步进度回调
     *
     * @param progress 进度值
     */
    void onProgress(int progress);

    /**
     * 账单同步错误回调
     *
     * @param errorCode 错误代码
     * @param message   错误信息
     */
    void onError(int errorCode, String message);

    /**
     * 账单同步成功回调
     *
     * @param uploadCount 服务端返回的账单数量
     */
    void onComplete(int uploadCount);
}
