/*
 * initialize stores the app's implementation, and getIdentifier returns it.
 */
package com.vivo.upgradelibrary.common.bean;

/**
 * <p> 应用提供给升级 SDK 的设备标识
 */
public interface Identifier {
    String getOaid();

    String getAaid();

    String getVaid();

    String getGuid();

    String getImei();
}
