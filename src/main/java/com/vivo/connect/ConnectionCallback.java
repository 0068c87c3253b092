package com.vivo.connect;

/**
 * Life of one connection: a peer asks to connect, the attempt ends, the link drops or changes its
 * transfer layer. The last two are optional.
 */
public abstract class ConnectionCallback {
    public abstract void onConnectionInitiated(String deviceId, ConnectionInfo connectionInfo);

    public abstract void onConnectionResult(String deviceId, ConnectionResult connectionResult);

    public void onDisconnected(String deviceId, int dataAmount) {
    }

    public void onTransferLayerSwitched(String deviceId, SwitchLayerResult switchLayerResult) {
    }
}
