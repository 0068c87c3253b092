package com.vivo.cowork.bean.conn;

/** Extra information of a BR connection: the peer's mac. */
public class CoworkBRConnExtraInfo {
    private final String mMac;

    public CoworkBRConnExtraInfo(String mac) {
        this.mMac = mac;
    }

    public String getMac() {
        return mMac;
    }
}
