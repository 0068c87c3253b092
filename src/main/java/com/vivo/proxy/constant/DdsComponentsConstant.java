/*
 * Groups constants into nested interfaces, whose fields are implicitly public static final: bundle
 * keys, capture modes, capture commands, return codes and a screen-lock check value.
 */
package com.vivo.proxy.constant;

/**
 * Only holds the nested interfaces; it declares no members of its own.
 */
public class DdsComponentsConstant {
    /**
     * 业务包含的字段
     */
    public interface Key {
        /**
         * 操作类型
         */
        String OPERATE_TYPE = "opt";

        /**
         * cmd命令
         */
        String CMD = "cmd";

        /**
         * 数据列表
         */
        String DATA_LIST = "dl";

        /**
         * 业务ID
         */
        String BUSINESS_ID = "bs";
    }

    /**
     * 拍摄数据类型
     */
    public interface Type {
        /**
         * 唤起
         */
        int CALL_UP = 0;

        /**
         * 拍摄模式
         */
        int TAKE_CAMERA = 1;

        /**
         * 相册模式
         */
        int TAKE_ALBUM = 2;

        /**
         * 拍摄后涂鸦模式
         */
        int TAKE_GRAFFITI = 3;
    }

    /**
     * 拍摄指令
     */
    public interface Cmd {

        /**
         * 唤起指令
         */
        int CALL_UP = 101;

        /**
         * 唤起指令回调
         */
        int CALL_UP_ACK = 102;

        /**
         * 唤起成功
         */
        int CALL_UP_SUCCESS = 103;

        /**
         * 唤起取消
         */
        int CALL_UP_CANCEL = 104;

        /**
         * 唤起被动取消
         */
        int CALL_UP_PASSIVE_CANCEL = 105;

        /**
         * 唤起失败
         */
        int CALL_UP_FAIL = 106;

        /**
         * 唤起成功回调
         */
        int CALL_UP_SUCCESS_ACK = 107;
    }

    /**
     * The values -1 and 0 are the same numbers DdsComponentsManager uses for failure and success,
     * while 401 to 406 run consecutively, one for each failure cause.
     */
    public interface ReturnCode {

        int ERROR_CODE_FAILED = -1;// 失败

        int SUCCESS = 0;// 成功

        int CODE_DATA_PARS_FAIL = 401;// 数据解析失败

        int CODE_INTENT_PARS_FAIL = 402;// Intent解析失败

        int CODE_DIS_CONN = 403;// 设备未连接

        int CODE_TIME_OUT = 404;// 超时

        int CODE_OTHER_USE_GRAB = 405; // 被其它应用占用

        int CODE_MSG_SEND_FAIL = 406; //消息发送失败
    }

    /**
     * Holds a single value, 1, for the screen-lock check.
     */
    public interface JudgeValue {
        /**
         * 判断锁屏的参数
         */
        int JUDGE_SCREEN_LOCKED = 1;
    }
}
