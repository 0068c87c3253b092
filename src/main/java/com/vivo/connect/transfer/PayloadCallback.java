package com.vivo.connect.transfer;

import java.io.InputStream;

/**
 * Receives what a connected device sends: bytes and stream payloads, files (with their data as a
 * stream the receiver closes) and transfer progress.
 */
public interface PayloadCallback {
    void onPayloadReceived(String deviceId, Payload payload);

    void onFileReceived(String deviceId, Payload payload, InputStream inputStream);

    void onPayloadTransferUpdate(String deviceId, PayloadTransferUpdate update);
}
