/*
 * Serves as the entry point of the cloud file SDK, turning each upload and download call into a
 * call on the CloudUploadManager or CloudDownloadManager singleton. On its first call, init sets
 * up the application holder, encryption, device info, HTTP DNS and global transfer config, then
 * starts both managers. Upload and download starts register an optional result callback before
 * handing the work over; uploads key it by file path and downloads by metaId. When an upload
 * cannot start, the failure goes both to that callback and to the global upload listeners through
 * UploadEventManager. Batch pause, resume and cancel do nothing for an empty list and otherwise
 * forward each id in turn.
 */
package com.vivo.disk;

import android.app.Application;

import com.vivo.disk.commonlib.GlobalConfigManager;
import com.vivo.disk.commonlib.TransferConfig;
import com.vivo.disk.commonlib.util.CollectionUtils;
import com.vivo.disk.commonlib.util.DeviceInfo;
import com.vivo.disk.commonlib.util.SecurityWrap;
import com.vivo.disk.dm.CloudDownloadManager;
import com.vivo.disk.dm.downloadlib.DownloadInfo;
import com.vivo.disk.dm.downloadlib.util.DmLog;
import com.vivo.disk.dm.listener.IDownloadResultCallback;
import com.vivo.disk.dm.listener.IDownloadStateListener;
import com.vivo.disk.dm.model.DownloadFileParamModel;
import com.vivo.disk.dm.model.DownloadResultModel;
import com.vivo.disk.oss.exception.StopRequestException;
import com.vivo.disk.um.CloudUploadManager;
import com.vivo.disk.um.listener.IGetAccountInfoCallback;
import com.vivo.disk.um.listener.IUploadStateListener;
import com.vivo.disk.um.listener.IUploadedResultCallback;
import com.vivo.disk.um.listener.IdentifierCallback;
import com.vivo.disk.um.model.UploadFileParamModel;
import com.vivo.disk.um.model.UploadedResultModel;
import com.vivo.disk.um.uploadlib.UploadEventManager;
import com.vivo.disk.um.uploadlib.UploadInfo;
import com.vivo.disk.um.uploadlib.util.UmLog;
import com.vivo.httpdns.ConfigOptions;
import com.vivo.httpdns.HttpDnsSDKService;

import java.util.ArrayList;
import java.util.List;

public class CloudFileClient implements ICloudFile, ICloudFile.IUpload, ICloudFile.IDownload {

    private static final String TAG = "CloudFileClient";
    /**
     * Volatile, so a thread that sees a non-null value in the unlocked check of getInstance also
     * sees a fully built instance.
     */
    private static volatile CloudFileClient sInstance;
    /**
     * Empty array used only as the monitor while the singleton is created.
     */
    private static final byte[] sLock = new byte[0];

    /**
     * Set by the first init call; later calls see true, log a warning and return without repeating
     * the setup.
     */
    private static boolean sInit = false;

    /**
     * Private, so getInstance is the only way to obtain the client.
     */
    private CloudFileClient() {
    }

    /**
     * 获取类的单例
     *
     * @return
     */
    public static CloudFileClient getInstance() {
        // Checked once without the lock for the common case and again inside it, so two threads
        // racing here still create just one client.
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new CloudFileClient();
                }
            }
        }
        return sInstance;
    }

    ///////////////////////// 上传 open interface ////////////////////////////
    @Override
    public int delUploadFileBySource(String source) {
        return CloudUploadManager.getInstance().delFileBySource(source);
    }

    @Override
    public int delFileById(long metaId) {
        return CloudUploadManager.getInstance().delFileById(metaId);
    }

    @Override
    public long startUpload(UploadFileParamModel uploadFileParamModel) {
        return startUpload(uploadFileParamModel, null);
    }

    @Override
    public long startUpload(final UploadFileParamModel uploadFileParamModel, IUploadedResultCallback resultCallback) {

        try {
            UmLog.i(TAG, "start upload single file:" + uploadFileParamModel);
            // The callback is registered under the file path before uploadFile is called.
            CloudUploadManager.getInstance().addUploadedResultCallback(uploadFileParamModel.getFilePath(), resultCallback);
            return CloudUploadManager.getInstance().uploadFile(uploadFileParamModel);
        } catch (StopRequestException e) {
            //上传启动失败，回调给客户
            if (resultCallback != null) {
                // The result carries the file path, the exception's final status and its message.
                resultCallback.uploadResult(createUploadedResultModel(uploadFileParamModel.getFilePath(), e.getFinalStatus(), e.getMessage()));
            }

            // Builds a failed UploadInfo for the same path so the global listeners hear of the
            // stop as well, not only this caller.
            UploadInfo uploadInfo = UploadInfo.createFailUploadInfo(CoApplication.getApplication(),
                    uploadFileParamModel.getFilePath(), e.getFinalStatus(), e.getMessage());
            //通知客户
            UploadEventManager.getInstance().dispatchUploadStopped(uploadInfo);
        }

        // Reached only after StopRequestException was caught; -1 is returned in place of an upload
        // id.
        return -1;
    }

    @Override
    public List<Long> startUpload(List<UploadFileParamModel> uploadFileParamModels) {
        return startUpload(uploadFileParamModels, null);
    }

    @Override
    public List<Long> startUpload(List<UploadFileParamModel> uploadFileParamModels, IUploadedResultCallback resultCallback) {
        // When CollectionUtils reports the list empty, the callback gets status 420 and the caller
        // receives null rather than an empty list.
        if (CollectionUtils.isEmpty(uploadFileParamModels)) {
            if (resultCallback != null) {
                resultCallback.uploadResult(new UploadedResultModel(420, "param model is null."));
            }
            return null;
        }

        // Copies the models into an ArrayList and gathers their paths for callback registration,
        // both in input order.
        ArrayList<UploadFileParamModel> paramModels = new ArrayList<>();
        ArrayList<String> filePaths = new ArrayList<>();

        for (UploadFileParamModel paramModel : uploadFileParamModels) {
            filePaths.add(paramModel.getFilePath());
            paramModels.add(paramModel);
        }

        // Every path in the batch shares the one callback, and it is registered before any upload
        // starts.
        CloudUploadManager.getInstance().addUploadedResultCallback(filePaths, resultCallback);
        try {
            UmLog.i(TAG, "start upload multi file");
            return CloudUploadManager.getInstance().uploadFileList(paramModels);
        } catch (StopRequestException e) {
            //上传启动失败，回调给客户
            for (UploadFileParamModel paramModel : paramModels) {
                if (resultCallback != null) {
                    resultCallback.uploadResult(createUploadedResultModel(paramModel.getFilePath(), e.getFinalStatus(), e.getMessage()));
                }
                UploadInfo uploadInfo = UploadInfo.createFailUploadInfo(CoApplication.getApplication(),
                        paramModel.getFilePath(), e.getFinalStatus(), e.getMessage());

                //通知客户
                UploadEventManager.getInstance().dispatchUploadStopped(uploadInfo);
            }
        }

        // Null, not a partial list, signals that the batch did not start.
        return null;
    }

    @Override
    public void pauseUpload(long uploadId) {
        CloudUploadManager.getInstance().pause(uploadId);
    }

    @Override
    public void pauseUpload(List<Long> uploadIds) {
        // An empty list returns without touching the manager; the other batch pause, resume and
        // cancel methods use the same guard.
        if (CollectionUtils.isEmpty(uploadIds)) {
            return;
        }

        // Each id is forwarded on its own, so pausing three uploads makes three separate pause
        // calls.
        for (Long uploadId : uploadIds) {
            CloudUploadManager.getInstance().pause(uploadId);
        }
    }

    @Override
    public void resumeUpload(long uploadId) {
        CloudUploadManager.getInstance().resume(uploadId);
    }

    @Override
    public void resumeUpload(List<Long> uploadIds) {
        if (CollectionUtils.isEmpty(uploadIds)) {
            return;
        }

        for (Long uploadId : uploadIds) {
            CloudUploadManager.getInstance().resume(uploadId);
        }
    }

    @Override
    public void cancelUpload(long uploadId) {
        CloudUploadManager.getInstance().cancel(uploadId);
    }

    @Override
    public void cancelUpload(List<Long> uploadId) {
        if (CollectionUtils.isEmpty(uploadId)) {
            return;
        }

        for (Long id : uploadId) {
            CloudUploadManager.getInstance().cancel(id);
        }
    }

    @Override
    public void setUploadStateListener(IUploadStateListener uploadStateListener) {
        CloudUploadManager.getInstance().setUploadStateListener(uploadStateListener);
    }

    @Override
    public void removeUploadStateListener() {
        CloudUploadManager.getInstance().removeUploadStateListener();
    }

    @Override
    public void setParticularLogDebug(boolean debug) {
        // Applies the same flag to both managers, upload first and then download.
        setUploadParticularLogDebug(debug);
        setDownloadParticularLogDebug(debug);
    }

    /**
     * Not declared by the interfaces; the check is delegated to the download manager.
     */
    public boolean isCloudFileMetaIdValid(String metaId) {
        return CloudDownloadManager.getInstance().isCloudFileMetaIdValid(metaId);
    }

    @Override
    public void setUploadParticularLogDebug(boolean debug) {
        CloudUploadManager.getInstance().setParticularLogDebug(debug);
    }

    @Override
    public void clearUploadedResultCallback() {
        CloudUploadManager.getInstance().clearUploadedResultCallback();
    }

    @Override
    public List<UploadInfo> queryUploadedList() {
        return CloudUploadManager.getInstance().queryUploadedList();
    }

    @Override
    public List<UploadInfo> queryUploadingList() {
        return CloudUploadManager.getInstance().queryUploadingList();
    }

    @Override
    public void resetUploadConcurrentParams() {
    }

    @Override
    public void setUploadConcurrentParams(int uploadRange, boolean uploadConcurrent, long sleepChunkTime) {
        CloudUploadManager.getInstance().setUploadConcurrentParams(uploadRange, uploadConcurrent, sleepChunkTime);
    }

    @Override
    public void init(Application app, IGetAccountInfoCallback accountInfoCallback, IdentifierCallback identifierCallback) {
        // Delegates with a null TransferConfig, so GlobalConfigManager.init receives null.
        init(app, accountInfoCallback, identifierCallback, null);
    }

    @Override
    public void init(Application app, IGetAccountInfoCallback accountInfoCallback, IdentifierCallback identifierCallback,
                     TransferConfig transferConfig) {
        // A second call returns here even if it passes different callbacks or config, so the first
        // call's arguments stay in effect.
        if (sInit) {
            DmLog.w(TAG, "you have already init cloud file client!");
            return;
        }

        // Set before any setup step runs, so if a later step throws, further init calls still
        // return early.
        sInit = true;
        //初始化全局Application
        CoApplication.getInstance().init(app, accountInfoCallback, identifierCallback);

        //初始化加解密功能
        SecurityWrap.init(app);

        // Device info, HTTP DNS and the global config follow the application holder and encryption
        // setup. Both managers start last, after transferConfig has reached GlobalConfigManager.
        DeviceInfo.initInfo(app);

        //初始化httpdns
        HttpDnsSDKService.init(app, new ConfigOptions.Builder()
                .setPackageName("com.vivo.disk.um")
                .build());

        GlobalConfigManager.getInstance().init(transferConfig);

        CloudUploadManager.getInstance().init();
        CloudDownloadManager.getInstance().init();
    }

    /////////////////////////////  下载 open interface ////////////////////////////
    @Override
    public long startDownload(DownloadFileParamModel downLoadModel) {
        return startDownload(downLoadModel, null);
    }

    @Override
    public long startDownload(final DownloadFileParamModel downLoadModel, IDownloadResultCallback resultCallback) {
        DmLog.i(TAG, "start download single file:" + downLoadModel);
        // The callback is keyed by the model's metaId and registered before downloadFile is
        // called; the manager's id is returned as is.
        CloudDownloadManager.getInstance().addDownloadedResultCallback(downLoadModel.getMetaId(), resultCallback);
        return CloudDownloadManager.getInstance().downloadFile(downLoadModel);
    }

    @Override
    public List<Long> startDownload(List<DownloadFileParamModel> downLoadModelList) {
        return startDownload(downLoadModelList, null);
    }

    @Override
    public List<Long> startDownload(List<DownloadFileParamModel> downLoadModelList, IDownloadResultCallback resultCallback) {
        // An empty list gives the callback status 461 and returns null; no download is started.
        if (CollectionUtils.isEmpty(downLoadModelList)) {
            if (resultCallback != null) {
                resultCallback.downloadResult(new DownloadResultModel(461, "param model is null."));
            }

            return null;
        }

        // Copies the models and collects their metaIds in input order, so the whole batch shares
        // the one callback.
        ArrayList<DownloadFileParamModel> paramModels = new ArrayList<>();
        ArrayList<String> metaIds = new ArrayList<>();
        for (DownloadFileParamModel paramModel : downLoadModelList) {
            metaIds.add(paramModel.getMetaId());
            paramModels.add(paramModel);
        }

        CloudDownloadManager.getInstance().addDownloadedResultCallback(metaIds, resultCallback);
        DmLog.i(TAG, "start download file");
        // The id list comes straight from the manager; no StopRequestException is caught on this
        // path.
        return CloudDownloadManager.getInstance().downloadFileList(paramModels);
    }

    @Override
    public void pauseDownload(long downloadId) {
        CloudDownloadManager.getInstance().pause(downloadId);
    }

    @Override
    public void pauseDownload(List<Long> downloadIdList) {
        if (CollectionUtils.isEmpty(downloadIdList)) {
            return;
        }

        // Ids are forwarded one at a time, in list order.
        for (Long downloadId : downloadIdList) {
            CloudDownloadManager.getInstance().pause(downloadId);
        }
    }

    @Override
    public void resumeDownload(long downloadId) {
        CloudDownloadManager.getInstance().resume(downloadId);
    }

    @Override
    public void resumeDownload(List<Long> downloadIdList) {
        if (CollectionUtils.isEmpty(downloadIdList)) {
            return;
        }

        for (Long downloadId : downloadIdList) {
            CloudDownloadManager.getInstance().resume(downloadId);
        }
    }

    @Override
    public void cancelDownload(long downloadId) {
        CloudDownloadManager.getInstance().cancel(downloadId);
    }

    @Override
    public void cancelDownload(List<Long> downloadIdList) {
        if (CollectionUtils.isEmpty(downloadIdList)) {
            return;
        }

        for (Long downloadId : downloadIdList) {
            CloudDownloadManager.getInstance().cancel(downloadId);
        }
    }

    @Override
    public void clearDownloadedResultCallback() {
        CloudDownloadManager.getInstance().clearDownloadedResultCallback();
    }

    @Override
    public List<DownloadInfo> queryDownloadedList() {
        return CloudDownloadManager.getInstance().queryDownloadedList();
    }

    @Override
    public List<DownloadInfo> queryDownloadingList() {
        return CloudDownloadManager.getInstance().queryDownloadingList();
    }

    @Override
    public void setDownloadStateListener(IDownloadStateListener downloadStateListener) {
        CloudDownloadManager.getInstance().setDownloadStateListener(downloadStateListener);
    }

    @Override
    public void removeDownloadStateListener() {
        CloudDownloadManager.getInstance().removeDownloadStateListener();
    }

    @Override
    public int getConcurrentNum() {
        // Read from GlobalConfigManager, while setDownloadConcurrentNum goes through the download
        // manager.
        return GlobalConfigManager.getInstance().getConcurrentNum();
    }

    @Override
    public void setDownloadConcurrentNum(int concurrentNum) {
        CloudDownloadManager.getInstance().setDownloadConcurrentNum(concurrentNum);
    }

    @Override
    public int delDownloadFileBySource(String source) {
        return CloudDownloadManager.getInstance().delDownloadFileBySource(source);
    }

    @Override
    public void setDownloadParticularLogDebug(boolean debug) {
        CloudDownloadManager.getInstance().setParticularLogDebug(debug);
    }

    /**
     * Builds the result handed to IUploadedResultCallback when an upload cannot start: file path,
     * final status and message, with metaId set to an empty string.
     */
    public UploadedResultModel createUploadedResultModel(String filePath, int finalStatus, String message) {
        UploadedResultModel uploadedResultModel = new UploadedResultModel();
        uploadedResultModel.setFilePath(filePath);
        uploadedResultModel.setMetaId("");
        uploadedResultModel.setStatus(finalStatus);
        uploadedResultModel.setMsg(message);
        return uploadedResultModel;
    }
}
