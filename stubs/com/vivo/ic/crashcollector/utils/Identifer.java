package com.vivo.ic.crashcollector.utils;

/**
 * Stand-in for the crash-reporting SDK's device-identifier callback: the app overrides the ids
 * it can supply; the defaults are empty.
 */
public class Identifer {

    public String getOaid() {
        return "";
    }

    public String getAaid() {
        return "";
    }

    public String getVaid() {
        return "";
    }

    public String getGuid() {
        return "";
    }

    public String getImei() {
        return "";
    }
}
