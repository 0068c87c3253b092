/*
 * Holds the settings of one scan session: mode, device type, whether to check the account,
 * time-out, channel and strategy. The constructor and every field setter are private, so values
 * come from the nested Builder or from Gson through the @SerializedName keys. The object's own
 * public methods are only getters. The Builder can start from an existing ScanOptions, copying all
 * six settings, and then override some of them before build.
 */
package com.vivo.connect.discovery;

import com.google.gson.annotations.SerializedName;
import com.vivo.connect.utils.Preconditions;

/**
 * 扫描的配置类
 * 在每次扫描会话中，需要设置 ScanOptions 扫描配置类。该配置类中设置了扫描所需要的策略
 * Configuration of scanning.
 *  For each scan session, you need to set the ScanOptions scan configuration class. The configuration class sets the strategy required for scanning
 */
public final class ScanOptions {

    /**
     * 扫描默认的超时时间
     */
    private static final long DEFAULT_SCAN_TIMEOUT = 15 * 60 * 1000;

    /**
     * No initializer, so scanMode, deviceType and strategy are 0 unless a Builder setter or
     * deserialization sets them.
     */
    @ScanMode
    @SerializedName("scan_mode")
    private int scanMode;

    @SerializedName("device_type")
    private int deviceType;

    @SerializedName("check_account")
    private boolean checkVivoAccount = false;

    /**
     * Defaults to DEFAULT_SCAN_TIMEOUT: 15 * 60 * 1000, computed in int as 900000 and widened to
     * long.
     */
    @SerializedName("time_out")
    private long scanTimeOut = DEFAULT_SCAN_TIMEOUT;

    @SerializedName("scan_channel")
    private int scanChannel = 0;

    @Strategy
    @SerializedName("strategy")
    private int strategy;

    private ScanOptions() {
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getScanChannel() {
        return scanChannel;
    }

    public int getScanMode() {
        return scanMode;
    }

    public long getScanTimeOut() {
        return scanTimeOut;
    }

    public int getStrategy() {
        return strategy;
    }

    public boolean isCheckVivoAccount() {
        return checkVivoAccount;
    }

    private void setCheckVivoAccount(boolean check) {
        this.checkVivoAccount = check;
    }

    private void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    private void setScanChannel(int scanChannel) {
        this.scanChannel = scanChannel;
    }

    private void setScanMode(int scanMode) {
        this.scanMode = scanMode;
    }

    private void setScanTimeOut(long timeOut) {
        this.scanTimeOut = timeOut;
    }

    private void setStrategy(@Strategy int strategy) {
        this.strategy = strategy;
    }

    /**
     * Builder used to create a ScanOptions instance.
     */
    public static final class Builder {
        private ScanOptions scanOptions;

        public Builder() {
            scanOptions = new ScanOptions();
        }

        /**
         * Copies all six fields into a fresh instance, unlike
         * AdvertiseOptions.Builder(AdvertiseOptions), which copies only two. Changes made through
         * this builder therefore never touch the source object.
         */
        public Builder(ScanOptions options) {
            this();
            this.scanOptions.strategy = options.strategy;
            this.scanOptions.deviceType = options.deviceType;
            this.scanOptions.scanMode = options.scanMode;
            this.scanOptions.checkVivoAccount = options.checkVivoAccount;
            this.scanOptions.scanTimeOut = options.scanTimeOut;
            this.scanOptions.scanChannel = options.scanChannel;
        }

        /**
         * Builds the ScanOptions instance.
         */
        public ScanOptions build() {
            // Returns the builder's own instance, not a copy, so later builder calls still change
            // it.
            return scanOptions;
        }

        public Builder setCheckVivoAccount(boolean check) {
            scanOptions.setCheckVivoAccount(check);
            return this;
        }

        public Builder setDeviceType(int deviceType) {
            scanOptions.setDeviceType(deviceType);
            return this;
        }

        public Builder setScanChannel(int channel) {
            scanOptions.setScanChannel(channel);
            return this;
        }

        public Builder setScanMode(@ScanMode int scanMode) {
            scanOptions.setScanMode(scanMode);
            return this;
        }

        public Builder setScanTimeOut(long timeOut) {
            // Zero passes the check; only a negative time-out fails it, and the value is stored
            // only after the check.
            Preconditions.checkArgument(timeOut >= 0, "Time out value should not be negative.");
            scanOptions.setScanTimeOut(timeOut);
            return this;
        }

        public Builder setStrategy(@Strategy int strategy) {
            scanOptions.setStrategy(strategy);
            return this;
        }
    }
}
