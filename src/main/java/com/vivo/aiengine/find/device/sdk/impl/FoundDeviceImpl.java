package com.vivo.aiengine.find.device.sdk.impl;

import android.content.Context;

import com.vivo.aiengine.find.device.sdk.FoundDeviceApi;

/**
 * Registers the app's listener with the endpoint the AI engine calls into (FoundDeviceStub).
 * Setting a new listener replaces the one this instance set before; null removes it.
 */
public class FoundDeviceImpl extends FoundDeviceApi {
    private ScanResultListener mListener;

    public FoundDeviceImpl(Context context) {
    }

    @Override
    public void setResultListener(ScanResultListener scanResultListener) {
        FoundDeviceStub.replaceListener(mListener, scanResultListener);
        mListener = scanResultListener;
    }
}
