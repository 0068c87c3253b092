package com.vivo.vdfs.sdk;

import com.vivo.vdfs.data.bean.ImmDataBean;

/**
 * Stand-in for the distributed-device SDK's instant-data channel. Without the vendor's service
 * there is nobody to ask: a request gets no id (null) and answers go nowhere.
 */
public class VdfsManager {

    private static final VdfsManager INSTANCE = new VdfsManager();

    public static VdfsManager getInstance() {
        return INSTANCE;
    }

    public String requestImmData(ImmDataBean data, IImmDataListener listener) {
        return null;
    }

    public void respondImmData(ImmDataBean data) {
    }

    public void respondBleData(ImmDataBean data) {
    }

    public void cancelRequest(ImmDataBean data) {
    }
}
