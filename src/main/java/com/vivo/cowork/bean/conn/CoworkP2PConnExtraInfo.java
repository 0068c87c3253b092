package com.vivo.cowork.bean.conn;

/** Extra information of a P2P connection: the peer's ip. */
public class CoworkP2PConnExtraInfo {
    private final String mIP;

    public CoworkP2PConnExtraInfo(String ip) {
        this.mIP = ip;
    }

    public String getIP() {
        return mIP;
    }
}
