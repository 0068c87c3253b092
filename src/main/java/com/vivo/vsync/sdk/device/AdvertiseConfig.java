package com.vivo.vsync.sdk.device;

/** How long to advertise (ms) and whether to go on while the screen is off. */
public class AdvertiseConfig {
    public long timeout;
    public boolean screenOffEnable;

    @Override
    public String toString() {
        return "AdvertiseConfig{timeout=" + timeout + ", screenOffEnable=" + screenOffEnable + "}";
    }
}
