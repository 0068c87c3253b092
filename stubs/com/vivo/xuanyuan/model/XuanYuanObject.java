package com.vivo.xuanyuan.model;

/** Stand-in for the vendor object-storage SDK's downloaded object: its ETag. */
public class XuanYuanObject {
    private final String contentETag;

    public XuanYuanObject(String contentETag) {
        this.contentETag = contentETag;
    }

    public String getContentETag() {
        return contentETag;
    }
}
