package com.vivo.aiengine.find.device.sdk.config;

/**
 * Settings shared by the discovery configs handed to the device finder: which radios it uses, the
 * owning package, the weakest signal (dBm) it reports and the report interval.
 */
public class BaseConfig {
    protected boolean bleEnable;
    protected boolean wifiEnable;
    protected String pkg;
    protected boolean serviceEnable;
    protected int rssiThreshold;
    protected long interval;

    public BaseConfig(boolean bleEnable, boolean wifiEnable, String pkg, boolean serviceEnable, int rssiThreshold,
            long interval) {
        this.bleEnable = bleEnable;
        this.wifiEnable = wifiEnable;
        this.pkg = pkg;
        this.serviceEnable = serviceEnable;
        this.rssiThreshold = rssiThreshold;
        this.interval = interval;
    }
}
