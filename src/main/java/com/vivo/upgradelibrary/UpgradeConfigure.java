/*
 * Wraps an immutable int of mode bits that can only be built through getConfigure; the update
 * query sends these bits unchanged as its flags parameter.
 */
package com.vivo.upgradelibrary;

/**
 * <p> 升级检测的配置，flags 为升级模式的位组合
 */
public final class UpgradeConfigure {

    private final int flags;

    private UpgradeConfigure(int flags) {
        this.flags = flags;
    }

    /**
     * 获取指定模式的配置
     *
     * @param flags 升级模式
     */
    public static UpgradeConfigure getConfigure(int flags) {
        return new UpgradeConfigure(flags);
    }

    public final int getFlags() {
        return flags;
    }
}
