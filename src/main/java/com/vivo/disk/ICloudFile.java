/*
 * Declares the SDK's public contract in three layers. The outer interface holds initialisation and
 * the shared log switch; IDownload covers starting, controlling and querying downloads; IUpload
 * does the same for uploads. CloudFileClient implements all three, so one object serves every
 * call. Single-file starts return one id and batch starts a list of ids, each with an optional
 * callback for per-file results.
 */
package com.vivo.disk;

import android.app.Application;

import com.vivo.disk.commonlib.TransferConfig;
import com.vivo.disk.dm.downloadlib.DownloadInfo;
import com.vivo.disk.dm.listener.IDownloadResultCallback;
import com.vivo.disk.dm.listener.IDownloadStateListener;
import com.vivo.disk.dm.model.DownloadFileParamModel;
import com.vivo.disk.um.listener.IGetAccountInfoCallback;
import com.vivo.disk.um.listener.IUploadStateListener;
import com.vivo.disk.um.listener.IUploadedResultCallback;
import com.vivo.disk.um.listener.IdentifierCallback;
import com.vivo.disk.um.model.UploadFileParamModel;
import com.vivo.disk.um.uploadlib.UploadInfo;

import java.util.List;

public interface ICloudFile {

    /**
     * 初始化
     *
     * @param app
     */
    void init(Application app, IGetAccountInfoCallback accountInfoCallback, IdentifierCallback identifierCallback);

    /**
     * Variant taking a TransferConfig. In CloudFileClient the three-argument form calls this one
     * with null, and only the first call to either form has an effect.
     */
    void init(Application app, IGetAccountInfoCallback accountInfoCallback, IdentifierCallback identifierCallback,
              TransferConfig transferConfig);

    /**
     * 设置是否开启特别日志下载
     *
     * @param debug
     */
    void setParticularLogDebug(boolean debug);

    /**
     * Download side of the contract; pause, resume and cancel each come in a single-id form and a
     * list form.
     */
    interface IDownload {
        /**
         * 下载单个文件
         *
         * @param downLoadModel
         */
        long startDownload(DownloadFileParamModel downLoadModel);

        /**
         * Adds a callback for this file's result; CloudFileClient keys it by the model's metaId.
         */
        long startDownload(DownloadFileParamModel downLoadModel, IDownloadResultCallback resultCallback);

        /**
         * 批量下载
         *
         * @param downLoadModelList
         */
        List<Long> startDownload(List<DownloadFileParamModel> downLoadModelList);

        /**
         * Batch form; for an empty list, CloudFileClient reports status 461 to the callback and
         * returns null.
         */
        List<Long> startDownload(List<DownloadFileParamModel> downLoadModelList, IDownloadResultCallback resultCallback);

        /**
         * 暂停网络请求，可以恢复
         *
         * @param downloadId
         */
        void pauseDownload(long downloadId);

        /**
         * 暂停网络请求，可以恢复
         *
         * @param downloadIdList
         */
        void pauseDownload(List<Long> downloadIdList);

        /**
         * 恢复网络请求
         *
         * @param downloadId
         */
        void resumeDownload(long downloadId);

        /**
         * 恢复网络请求
         *
         * @param downloadIdList
         */
        void resumeDownload(List<Long> downloadIdList);

        /**
         * 终止网络请求，或者失败之后中止
         *
         * @param downloadId
         */
        void cancelDownload(long downloadId);

        /**
         * 终止网络请求，或者失败之后中止
         *
         * @param downloadIdList
         */
        void cancelDownload(List<Long> downloadIdList);

        /**
         * 清除已有的下载结果回调
         */
        void clearDownloadedResultCallback();

        /**
         * 查询已经下载回来的文件列表
         *
         * @return
         */
        List<DownloadInfo> queryDownloadedList();

        /**
         * 查询正在下载的文件列表
         *
         * @return
         */
        List<DownloadInfo> queryDownloadingList();

        /**
         * 设置监听者状态接口, 全局监听
         *
         * @param downloadStateListener
         */
        void setDownloadStateListener(IDownloadStateListener downloadStateListener);

        /**
         * 移除下载全局监听
         */
        void removeDownloadStateListener();

        /**
         * 获取设置的并发数
         */
        int getConcurrentNum();

        /**
         * 设置并发数
         *
         * @param num
         */
        void setDownloadConcurrentNum(int num);

        /**
         * 通过source删除下载表中的数据
         *
         * @param source
         */
        int delDownloadFileBySource(String source);

        /**
         * 设置是否开启下载特别日志
         *
         * @param debug
         */
        void setDownloadParticularLogDebug(boolean debug);

        void resetUploadConcurrentParams();

        /**
         * Upload concurrency settings declared on the download side; CloudFileClient passes range,
         * flag and sleep time unchanged to its upload manager.
         */
        void setUploadConcurrentParams(int range, boolean concurrent, long sleeptime);
    }

    /**
     * Upload side of the contract: delete by source or id, single and batch starts, and single-id
     * and list forms of pause, resume and cancel.
     */
    interface IUpload {
        /**
         * 通过source删除上传信息
         *
         * @param source
         */
        int delUploadFileBySource(String source);

        /**
         * 通过id删除上传信息
         *
         * @param id
         * @return
         */
        int delFileById(long id);

        /**
         * 上传单个文件
         *
         * @param uploadFileParamModel
         * @return
         */
        long startUpload(UploadFileParamModel uploadFileParamModel);

        /**
         * Adds a callback for this file's result. CloudFileClient keys it by file path, and if the
         * upload cannot start it fires the callback itself and returns -1.
         */
        long startUpload(final UploadFileParamModel uploadFileParamModel, IUploadedResultCallback resultCallback);

        /**
         * 批量上传文件
         *
         * @param uploadFileParamModelList
         * @return
         */
        List<Long> startUpload(List<UploadFileParamModel> uploadFileParamModelList);

        /**
         * Batch form with a shared result callback. CloudFileClient returns null for an empty
         * list, reporting status 420 to the callback, and also returns null when the batch fails
         * to start.
         */
        List<Long> startUpload(List<UploadFileParamModel> uploadFileParamModelList, IUploadedResultCallback resultCallback);

        /**
         * 暂停上传
         *
         * @param uploadId
         */
        void pauseUpload(long uploadId);

        /**
         * 暂停上传
         *
         * @param uploadIds
         */
        void pauseUpload(List<Long> uploadIds);

        /**
         * 恢复上传
         *
         * @param uploadId
         */
        void resumeUpload(long uploadId);

        /**
         * 恢复上传
         *
         * @param uploadIds
         */
        void resumeUpload(List<Long> uploadIds);

        /**
         * 取消上传，或者失败之后中止
         *
         * @param uploadId
         */
        void cancelUpload(long uploadId);


        /**
         * 取消上传，或者失败之后中止
         *
         * @param uploadId
         */
        void cancelUpload(List<Long> uploadId);

        /**
         * 监听全局上传状态，监听上传状态并返回
         *
         * @param uploadStateListener
         */
        void setUploadStateListener(IUploadStateListener uploadStateListener);

        /**
         * 移除全局上传监听
         */
        void removeUploadStateListener();

        /**
         * 设置日志
         *
         * @param debug
         */
        void setUploadParticularLogDebug(boolean debug);

        /**
         * 清除客户上传时候的监听回调
         */
        void clearUploadedResultCallback();

        /**
         * 查询上传成功的列表
         *
         * @return
         */
        List<UploadInfo> queryUploadedList();

        /**
         * 查询正在上传列表
         *
         * @return
         */
        List<UploadInfo> queryUploadingList();
    }
}
