package com.vivo.xuanyuan.model.result;

import com.vivo.xuanyuan.model.ObjectMetadata;

/** Stand-in for the vendor object-storage SDK's object-information result. */
public class HeadObjectResult {
    private final ObjectMetadata objectMetadata;
    private final String eTag;

    public HeadObjectResult(ObjectMetadata objectMetadata, String eTag) {
        this.objectMetadata = objectMetadata;
        this.eTag = eTag;
    }

    public ObjectMetadata getObjectMetadata() {
        return objectMetadata;
    }

    public String getETag() {
        return eTag;
    }
}
