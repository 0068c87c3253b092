package com.vivo.connect;

/**
 * Result of pairing, switching the pairing and unpairing.
 */
public interface PairingCallback {
    void onPairingResult(PairingResult result);
}
