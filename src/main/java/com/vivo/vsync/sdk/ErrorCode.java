/*
 * Lists the result codes of the sync SDK, each pairing a number with a Chinese description. The
 * codes are grouped by range: general codes from 0 to 31, Wi-Fi in the 100s, file transfer in the
 * 200s, handoff in the 600s, and negative numbers for unknown and logic errors. getCode(int) turns
 * a raw number back into its constant.
 */
package com.vivo.vsync.sdk;

/**
 * 错误码
 *
 */
public enum ErrorCode {

    SUCCESS(0, "SUCCESS"),
    NO_ACTION_OP(1, "没有相关操作"),
    DATA_ERROR(2, "数据解析错误"),
    DEVICE_MSG_ERROR(3, "请求设备数据异常"),
    DEVICE_DISCONNECT(4, "设备未连接"),
    DEVICE_DATA_TIMEOUT(5, "请求设备数据超时"),
    DEVICE_NOT_EXIST(6, "设备不存在"),
    NO_BUSINESS(8, "ACTION功能不支持"),
    DEVICE_NOT_INIT(13, "设备没有初始化正确"),
    BLUETOOTH_DISABLE(17, "蓝牙不可用"),
    DATA_CANCEL(18, "数据取消"),
    LOCAL_DISCONNECT(19, "本地连接断开"),
    CONNECT_FAIL(20, "设备尝试连接失败"),
    REMOTE_APP_OFF(21, "对端app下线"),
    REMOTE_DEVICE_OFF(22, "对端设备下线"),
    PARAMS_ERROR(23, "参数错误"),
    REMOTE_NO_RESPONSE(24, "远端没有回复"),
    PACK_MODEL_ERROR(25, "对象封装错误"),
    REMOTE_USER_DISCONNECT(26, "远端用户主动断开"),
    LOCAL_USER_DISCONNECT(27, "本地用户主动断开"),
    CONFIG_INVALID(28, "初始化配置错误"),
    ACCOUNT_CHANGE(29, "账号切换"),
    CIPHER_NOT_VALID(30, "矛盾SDK不可用"),
    SWITCH_OFF(31, "相关开关关闭"),

    // WIFI
    LOCAL_WIFI_DISABLE(100, "本地WIFI不可用"),
    REMOTE_WIFI_DISABLE(101, "远端WIFI不可用"),
    REMOTE_WIFI_OCCUPY(102, "WIFI通道被占用"),

    // 文件传输
    FILE_NOT_EXIST(201, "文件不存在"),
    FILE_READ_ERROR(202, "文件读取错误"),
    FILE_IO_EXCEPTION(203, "IO异常"),
    FILE_CRC_ERROR(204, "文件传输校验异常"),
    FILE_TRANSFER_ERROR(205, "文件传输异常"),
    DATA_LENGTH_OVER(206, "命令长度超过上限"),
    DATA_CHANNEL_ERROR(207, "通道异常"),
    DATA_SECRET_KEY_ERROR(208, "秘钥异常"),
    DATA_DECRYPT_ERROR(209, "加解密异常"),

    // HandOff 接力 601 ~ 606
    HANDLE_OFF_LOGIN_FAIL(601, "接力登录失败"),
    HANDLE_OFF_FAIL(602, "设备尝试连接失败"),
    HANDLE_OFF_FILE_CHANNEL_NULL(603, "接力文件通道返回空"),
    HANDLE_OFF_DISCONNECT(604, "接力断开"),
    HANDLE_OFF_ERROR_DOCK_APP_NONE_EXISTENT(605, "dock app不存在"),
    HANDLE_OFF_ERROR_DOCK_CONNECT_FAIL(606, "dock 接力失败"),

    UNKNOWN(-1, "未知错误"),
    LOGIC_ERROR(-2, "逻辑错误");

    private int errorCode;
    private String name;

    public int getCode() {
        return errorCode;
    }

    /**
     * Scans values() in declaration order and returns null, not UNKNOWN, when nothing matches, so
     * callers must check for null; for example getCode(7) returns null because no constant uses 7,
     * while getCode(-1) returns UNKNOWN.
     */
    public static ErrorCode getCode(int errorCode) {
        for (ErrorCode item : ErrorCode.values()) {
            if (item.errorCode == errorCode) {
                return item;
            }
        }
        return null;
    }

    ErrorCode(int errorCode, String name) {
        this.errorCode = errorCode;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Shows only the description, so "SUCCESS" prints as "ErrorCode:SUCCESS"; CONNECT_FAIL and
        // HANDLE_OFF_FAIL share a description and print the same.
        StringBuilder builder = new StringBuilder();
        builder.append("ErrorCode:").append(name);
        return builder.toString();
    }
}
