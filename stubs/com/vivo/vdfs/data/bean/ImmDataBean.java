package com.vivo.vdfs.data.bean;

import android.os.Bundle;

/** Stand-in for the distributed-device SDK's instant-data packet: named values. */
public class ImmDataBean {

    private final Bundle values = new Bundle();

    public byte[] getByteArray(String key) {
        return values.getByteArray(key);
    }

    public void putByteArray(String key, byte[] value) {
        values.putByteArray(key, value);
    }

    public void putInt(String key, int value) {
        values.putInt(key, value);
    }
}
