package com.vivo.xuanyuan.model.result;

import com.vivo.xuanyuan.model.XuanYuanObject;

/** Stand-in for the vendor object-storage SDK's download result. */
public class GetObjectResult {
    private final XuanYuanObject object;

    public GetObjectResult(XuanYuanObject object) {
        this.object = object;
    }

    public XuanYuanObject getObject() {
        return object;
    }
}
