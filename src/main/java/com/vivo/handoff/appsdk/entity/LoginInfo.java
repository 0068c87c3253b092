package com.vivo.handoff.appsdk.entity;

/** Result of logging in to the hand-off service: the service's answer and the SDK version. */
public class LoginInfo {
    private final int result;
    private final int sdkVersion;

    public LoginInfo(int result, int sdkVersion) {
        this.result = result;
        this.sdkVersion = sdkVersion;
    }

    public int getResult() {
        return result;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    @Override
    public String toString() {
        return "LoginInfo{result=" + result + ", sdkVersion=" + sdkVersion + "}";
    }
}
