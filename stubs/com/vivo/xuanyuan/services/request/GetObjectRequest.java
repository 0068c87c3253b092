package com.vivo.xuanyuan.services.request;

/** Stand-in for the vendor object-storage SDK's download request (bucket and key). */
public class GetObjectRequest {
    private final String bucketName;
    private final String objectKey;
    private volatile boolean aborted;

    public GetObjectRequest(String bucketName, String objectKey) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
    }

    public void abort() {
        aborted = true;
    }

    public boolean isAborted() {
        return aborted;
    }
}
