package com.vivo.xuanyuan.services.handler;

import com.vivo.xuanyuan.exception.XuanYuanError;
import com.vivo.xuanyuan.model.result.GetObjectResult;

import cz.msebera.android.httpclient.Header;

import java.io.File;

/** Stand-in for the vendor object-storage SDK's download callbacks; the target file is kept for the caller. */
public abstract class GetObjectResponseHandler {
    private final File file;

    public GetObjectResponseHandler(File file, String bucketName, String objectKey) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public abstract void onTaskStart();

    public abstract void onTaskProgress(double progress);

    public abstract void onTaskCancel();

    public abstract void onTaskFinish();

    public abstract void onTaskSuccess(int statusCode, Header[] headers, GetObjectResult result);

    public abstract void onTaskFailure(int statusCode, XuanYuanError error, Header[] headers, Throwable throwable, File file);
}
