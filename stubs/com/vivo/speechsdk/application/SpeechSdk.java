package com.vivo.speechsdk.application;

import android.content.Context;

import com.vivo.speechsdk.core.portinglayer.service.IInitializeListener;

/**
 * Stand-in for the speech SDK's entry point: init keeps the device and app parameters and succeeds
 * (the stand-in needs no service to start; recognition itself reports that it has none).
 */
public final class SpeechSdk {

    private static SdkParams sdkParams;

    private SpeechSdk() {
    }

    public static void init(Context context, SdkParams params, IInitializeListener listener) {
        sdkParams = params;
        if (listener != null) {
            listener.onInitSuccess();
        }
    }

    /** The device and app the SDK serves, and how its engine works. */
    public static final class SdkParams {

        private String imei;
        private String vaid;
        private String model;
        private String sysVer;
        private String appVer;
        private String product;
        private String anVer;
        private boolean netEnable;
        private int logValue;
        private int engineMode;
        private String businessName;
        private String vadMode;
        private int connPoolKeepTime;
        private String pkg;

        public static final class Builder {

            private final SdkParams params = new SdkParams();

            public Builder withImei(String imei) {
                params.imei = imei;
                return this;
            }

            public Builder withVaid(String vaid) {
                params.vaid = vaid;
                return this;
            }

            public Builder withModel(String model) {
                params.model = model;
                return this;
            }

            public Builder withSysVer(String sysVer) {
                params.sysVer = sysVer;
                return this;
            }

            public Builder withAppVer(String appVer) {
                params.appVer = appVer;
                return this;
            }

            public Builder withProduct(String product) {
                params.product = product;
                return this;
            }

            public Builder withAnVer(String anVer) {
                params.anVer = anVer;
                return this;
            }

            public Builder withNetEnable(boolean netEnable) {
                params.netEnable = netEnable;
                return this;
            }

            public Builder withLogValue(int logValue) {
                params.logValue = logValue;
                return this;
            }

            public Builder withEngineMode(int engineMode) {
                params.engineMode = engineMode;
                return this;
            }

            public Builder withBusinessName(String businessName) {
                params.businessName = businessName;
                return this;
            }

            public Builder withVadMode(String vadMode) {
                params.vadMode = vadMode;
                return this;
            }

            public Builder withConnPoolKeepTime(int connPoolKeepTime) {
                params.connPoolKeepTime = connPoolKeepTime;
                return this;
            }

            public Builder withPkg(String pkg) {
                params.pkg = pkg;
                return this;
            }

            public SdkParams build() {
                return params;
            }
        }
    }
}
