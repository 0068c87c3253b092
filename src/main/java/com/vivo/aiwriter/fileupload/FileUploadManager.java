package com.vivo.aiwriter.fileupload;

import com.vivo.ai.gpt.kit.core.KitContext;
import com.vivo.ai.gpt.kit.upload.http.FileResponse;
import com.vivo.ai.gpt.kit.upload.http.OkManager;
import com.vivo.ai.gpt.kit.upload.http.UploadFileCallback;
import com.vivo.ai.gpt.kit.upload.http.UploadRequest;
import com.vivo.ai.gpt.kit.utils.NetWorkUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Uploads the document of a summary through the kit's chunked upload and remembers, per file, the
 * session (sid) the server gave it, which the summary chat then names. The last upload can be
 * retried, cancelled, and everything is forgotten on release.
 */
public final class FileUploadManager {
    private static final FileUploadManager INSTANCE = new FileUploadManager();

    private final Map<String, String> sids = new ConcurrentHashMap<>();
    private String lastPath;
    private UploadFileCallback lastCallback;

    private FileUploadManager() {
    }

    public static FileUploadManager getInstance() {
        return INSTANCE;
    }

    /** Uploads the file; the callback hears the progress and the server's answer. */
    public void upload(String filePath, UploadFileCallback callback) {
        lastPath = filePath;
        lastCallback = callback;
        UploadRequest request = new UploadRequest();
        request.setFilePath(filePath);
        request.setFile_name(new File(filePath).getName());
        request.setImageZip(false);
        OkManager.INSTANCE.asyncUploadChunkFile(request, new UploadFileCallback() {
            @Override
            public void onSuccess(FileResponse fileResponse) {
                sids.put(filePath, fileResponse.getSid());
                callback.onSuccess(fileResponse);
            }

            @Override
            public void onFail(UploadRequest uploadRequest, FileResponse fileResponse) {
                callback.onFail(uploadRequest, fileResponse);
            }

            @Override
            public void onProgress(int progress) {
                callback.onProgress(progress);
            }
        });
    }

    /** The session of an uploaded file, or "" before its upload succeeded. */
    public String getSid(String filePath) {
        String sid = sids.get(filePath);
        return sid == null ? "" : sid;
    }

    /** Uploads the last file again. */
    public void retry() {
        if (lastPath != null && lastCallback != null) {
            upload(lastPath, lastCallback);
        }
    }

    /** Uploads the last file again once the network is back; without a network nothing happens. */
    public void retryAfterNetworkError() {
        if (NetWorkUtils.isNetworkSupportInternet(KitContext.INSTANCE.getContext())) {
            retry();
        }
    }

    public void cancelUpload() {
        OkManager.INSTANCE.cancelUpload();
    }

    /** Cancels a running upload and forgets the files. */
    public void release() {
        cancelUpload();
        sids.clear();
        lastPath = null;
        lastCallback = null;
    }
}
