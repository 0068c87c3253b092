package com.vivo.xuanyuan.model;

/** Stand-in for the vendor object-storage SDK's object metadata: its length. */
public class ObjectMetadata {
    private final long contentLength;

    public ObjectMetadata(long contentLength) {
        this.contentLength = contentLength;
    }

    public long getContentLength() {
        return contentLength;
    }
}
