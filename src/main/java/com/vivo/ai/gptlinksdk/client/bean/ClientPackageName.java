package com.vivo.ai.gptlinksdk.client.bean;

/**
 * The package of an app whose copilot client service is to be called.
 */
public class ClientPackageName {
    private final String pkgName;

    public ClientPackageName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getPkgName() {
        return pkgName;
    }
}
