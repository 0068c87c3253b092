/*
 * Holds three identifiers for one device, a BLE id, a VDFS id and a connection-center id, as plain
 * mutable fields; the constructor and setters accept any value, null included.
 */
package com.vivo.proxy.bean;

import hp.BarAnchorHelper;

import kp.DdsLogger;

public class DdsDeviceIdInfo {

    private String mBleDeviceId;
    private String mVdfsDeviceId;
    private String mConnCenterId;

    public DdsDeviceIdInfo(String bleDeviceId, String vdfsDeviceId, String connCenterId) {
        this.mBleDeviceId = bleDeviceId;
        this.mVdfsDeviceId = vdfsDeviceId;
        this.mConnCenterId = connCenterId;
    }

    public String getBleDeviceId() {
        return mBleDeviceId;
    }

    public String getConnCenterId() {
        return mConnCenterId;
    }

    public String getVdfsDeviceId() {
        return mVdfsDeviceId;
    }

    public void setBleDeviceId(String bleDeviceId) {
        this.mBleDeviceId = bleDeviceId;
    }

    public void setConnCenterId(String connCenterId) {
        this.mConnCenterId = connCenterId;
    }

    public void setVdfsDeviceId(String vdfsDeviceId) {
        this.mVdfsDeviceId = vdfsDeviceId;
    }

    @Override
    public String toString() {
        // Labels the ids bDFlag, vDFlag and cDFlag. Each BarAnchorHelper.append call returns the
        // builder that the next segment is added to, and the connection-center id is passed
        // through DdsLogger.mask instead of being appended directly.
        StringBuilder builder = new StringBuilder("DdsDeviceIdInfo{bDFlag=");
        StringBuilder builder1 = BarAnchorHelper.append(mBleDeviceId, builder, ", vDFlag=");
        return BarAnchorHelper.append(mVdfsDeviceId, builder1, ", cDFlag=")
                .append(DdsLogger.mask(mConnCenterId))
                .append('}')
                .toString();
    }
}
