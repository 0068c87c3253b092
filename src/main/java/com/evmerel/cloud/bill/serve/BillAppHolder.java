/*
 * Keeps the Application passed at startup in a static field so sync code without a Context can
 * reach it, and applies account-SDK and key settings.
 */
package com.evmerel.cloud.bill.serve;

import android.app.Application;

import com.evmerel.account.base.BBKAccountManager;
import com.evmerel.cloud.bill.serve.helper.SecurityKeyProvider;

/**
 * 持有应用的 Application 实例
 */
public class BillAppHolder {
    private static Application app;

    public static void initialize(Application application) {
        // A null argument keeps any Application stored earlier, but the two SDK settings below
        // still run.
        if (application != null) {
            app = application;
        }

        // 关闭账号 SDK 的安全模块
        BBKAccountManager.setSecuritySDKEnable(false);
        SecurityKeyProvider.configureSoEncryptLen();
    }

    public static Application getApp() {
        return app;
    }
}
