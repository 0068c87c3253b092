package com.vivo.upgradelibrary.common.upgrademode.download;

/**
 * <p> 下载状态实体
 */

public final class DownloadState {
    /**
     * 状态码
     */
    private int code;
    /**
     * 状态消息
     */
    private String msg;

    /**
     * 构造方法
     *
     * @param code 状态码
     * @param msg  状态描述
     */
    public DownloadState(int code, String msg) {

        this.code = code;

        this.msg = msg;
    }

    @Override
    public final String toString() {
        return "DownloadState{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }

    /**
     * 获取下载状态码
     *
     * @return 状态码
     */
    public final int getCode() {
        return code;
    }

    /**
     * 获取下载状态码信息
     *
     * @return 状态码信息
     */
    public final String getMsg() {
        return msg;
    }
}
