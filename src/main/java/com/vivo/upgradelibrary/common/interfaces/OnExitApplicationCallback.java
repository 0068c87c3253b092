/*
 * This interface has a single method, so a lambda can implement it.
 */
package com.vivo.upgradelibrary.common.interfaces;

/**
 * <p> 强制升级被拒绝时，通知应用退出
 */
public interface OnExitApplicationCallback {
    void onExitApplication();
}
