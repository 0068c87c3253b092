package com.vivo.connect;

/**
 * Options of one connection: service, transfer mode, data amount, how long the peer has to accept
 * and extra text handed to the peer. Sent to the connection service as JSON.
 */
public class ConnectOptions {
    private String serviceId;
    private int transferMode;
    private int dataAmount;
    private long acceptTimeout;
    private String extraInfo;

    @Override
    public String toString() {
        return "ConnectOptions{serviceId=" + serviceId + ", transferMode=" + transferMode + ", dataAmount=" + dataAmount
                + ", acceptTimeout=" + acceptTimeout + ", extraInfo=" + extraInfo + "}";
    }

    public static class Builder {
        private final ConnectOptions options = new ConnectOptions();

        public Builder setServiceId(String serviceId) {
            options.serviceId = serviceId;
            return this;
        }

        public Builder setTransferMode(int transferMode) {
            options.transferMode = transferMode;
            return this;
        }

        public Builder setDataAmount(int dataAmount) {
            options.dataAmount = dataAmount;
            return this;
        }

        public Builder setAcceptTimeout(long acceptTimeout) {
            options.acceptTimeout = acceptTimeout;
            return this;
        }

        public Builder setExtraInfo(String extraInfo) {
            options.extraInfo = extraInfo;
            return this;
        }

        public ConnectOptions build() {
            return options;
        }
    }
}
