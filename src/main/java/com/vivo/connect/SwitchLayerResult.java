package com.vivo.connect;

/**
 * Outcome of switching a connection's transfer layer: status 0 is success, and dataAmount is the
 * data amount (see DataAmount) the link now carries. Sent as JSON by the connection service.
 */
public class SwitchLayerResult {
    private int status;
    private int dataAmount;

    public int getStatus() {
        return status;
    }

    public int getDataAmount() {
        return dataAmount;
    }

    @Override
    public String toString() {
        return "SwitchLayerResult{status=" + status + ", dataAmount=" + dataAmount + "}";
    }
}
