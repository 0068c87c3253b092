package com.vivo.connect;

/**
 * Told whether a P2P link of another app conflicts with this one.
 */
public interface P2PConflictCallback {
    void onResult(boolean initiative);
}
