package com.vivo.xuanyuan.services.request;

/** Stand-in for the vendor object-storage SDK's object-information request (bucket and key). */
public class HeadObjectRequest {
    private final String bucketName;
    private final String objectKey;

    public HeadObjectRequest(String bucketName, String objectKey) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
    }
}
