/*
 * Holds the link SDK's settings, which are filled in through Builder and read by
 * DeviceLinkManager.init. Builder writes straight into one Config, and build returns that same
 * object, so later Builder calls still change it. netEnable can also be turned on after build
 * through the package-private setter. getConnMode works out the link mode from which of the two
 * nested configs are set.
 */
package com.vivo.vsync.sdk;

import com.vivo.vsync.sdk.device.FrameType;
import com.vivo.vsync.sdk.track.ITrackTool;

/**
 * Set-up of the link SDK: the app's service id and which links it uses. A ConnBaseConfig links
 * through the connection service (scan, advertise, connect); a HandleOffConfig links through the
 * hand-off service. The connection mode is the hand-off frame when only a HandleOffConfig is given.
 */
public class Config {
    private String serviceId;
    private ITrackTool trackTool;
    private String fileCachePath;
    private int logLevel;
    private boolean netEnable;
    private ConnBaseConfig connBaseConfig;
    private HandleOffConfig handleOffConfig;

    public String getServiceId() {
        return serviceId;
    }

    public ITrackTool getTrackTool() {
        return trackTool;
    }

    public String getFileCachePath() {
        return fileCachePath;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public boolean isNetEnable() {
        return netEnable;
    }

    /**
     * Package-private, so only code in this package, such as DeviceLinkManager.enableNet, turns
     * the network on after build.
     */
    void setNetEnable(boolean netEnable) {
        this.netEnable = netEnable;
    }

    public ConnBaseConfig getConnBaseConfig() {
        return connBaseConfig;
    }

    public HandleOffConfig getHandleOffConfig() {
        return handleOffConfig;
    }

    /**
     * The result is hand-off mode only when a HandleOffConfig is set and no ConnBaseConfig is.
     * With both set, or with neither, it returns CONN_BASE's code 1. Example: setting only
     * handleOffConfig gives 2.
     */
    public int getConnMode() {
        if (connBaseConfig == null && handleOffConfig != null) {
            return FrameType.HANDLE_OFF.getCode();
        }
        return FrameType.CONN_BASE.getCode();
    }

    /**
     * Only acceptTimeout has a setter here. The three boolean flags keep their defaults unless
     * code inside Config sets them.
     */
    public static class ConnBaseConfig {
        private long acceptTimeout;
        /**
         * Defaults to true, while the other two flags start false and acceptTimeout starts at 0.
         */
        private boolean autoConnect = true;
        private boolean checkVivoAccount;
        private boolean ensureConnect;

        public long getAcceptTimeout() {
            return acceptTimeout;
        }

        public void setAcceptTimeout(long acceptTimeout) {
            this.acceptTimeout = acceptTimeout;
        }

        public boolean isAutoConnect() {
            return autoConnect;
        }

        public boolean isCheckVivoAccount() {
            return checkVivoAccount;
        }

        public boolean isEnsureConnect() {
            return ensureConnect;
        }
    }

    public static class HandleOffConfig {
        private int handleOffChannelType;

        public int getHandleOffChannelType() {
            return handleOffChannelType;
        }

        public void setHandleOffChannelType(int handleOffChannelType) {
            this.handleOffChannelType = handleOffChannelType;
        }
    }

    /**
     * build returns the Config this Builder fills, not a copy, so each Builder yields one Config.
     * Fields left unset stay null, 0 or false.
     */
    public static class Builder {
        private final Config config = new Config();

        public Builder serviceId(String serviceId) {
            config.serviceId = serviceId;
            return this;
        }

        public Builder trackUtil(ITrackTool trackTool) {
            config.trackTool = trackTool;
            return this;
        }

        public Builder setFileCachePatch(String path) {
            config.fileCachePath = path;
            return this;
        }

        public Builder setLogLevel(int logLevel) {
            config.logLevel = logLevel;
            return this;
        }

        public Builder handleOffConfig(HandleOffConfig handleOffConfig) {
            config.handleOffConfig = handleOffConfig;
            return this;
        }

        public Builder connBaseConfig(ConnBaseConfig connBaseConfig) {
            config.connBaseConfig = connBaseConfig;
            return this;
        }

        public Builder netEnable(boolean netEnable) {
            config.netEnable = netEnable;
            return this;
        }

        public Config build() {
            return config;
        }
    }
}
