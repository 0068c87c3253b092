package com.vivo.connect.config;

import com.vivo.aiengine.find.device.sdk.config.BaseConfig;
import com.vivo.connect.discovery.AdvertiseOptions;

/**
 * Config of advertising.
 *
 * 广播配置
 *
 */
public class AdvertisingConfig extends BaseConfig {

    /**
     * Flag: the process needs to be started.
     * 是否需要开启进程
     */
    public static final int FLAG_NEED_START_PROCESS = 1;

    /**
     * Options of advertising.
     * 广播配置类
     */
    private AdvertiseOptions options;

    /**
     * Name of the device to advertise.
     * 广播设备的名字
     */
    private String name;

    /**
     * Service ID used for advertising.
     * 广播所监听的服务
     */
    private String serviceID;

    /**
     * Configure flag, see {@link #FLAG_NEED_START_PROCESS}.
     * 配置标志
     */
    private int flag;

    /**
     * Delegates with flag 0, so FLAG_NEED_START_PROCESS is not set.
     */
    public AdvertisingConfig(String name, String serviceID, AdvertiseOptions options, String pkg) {
        this(name, serviceID, options, pkg, 0);
    }

    public AdvertisingConfig(String name, String serviceID, AdvertiseOptions options, String pkg, int flag) {
        // The base settings are fixed here for every advertising config; only pkg comes from the
        // caller.
        super(true, true, pkg, true, -80, 1L);
        this.name = name;
        this.serviceID = serviceID;
        this.options = options;
        // Writes the inherited pkg field directly, so it holds the caller's value whatever the
        // base constructor did with it.
        this.pkg = pkg;
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }

    public String getName() {
        return name;
    }

    public AdvertiseOptions getOptions() {
        return options;
    }

    public String getServiceID() {
        return serviceID;
    }
}
