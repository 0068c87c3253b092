package com.vivo.cowork.constant;

/**
 * Defines some constant values for components.
 */
public class ComponentsConstant {
     // Define the return code.
    public interface ReturnCode {
        /**
         * These codes are positive, so 404 here means a timeout while -404 in the ReturnCode class
         * means the device was not found. Read a code against the set of the call that returned
         * it.
         */
        int SUCCESS = 0; // success.
        int ERROR_CODE_FAILED = -1; // failure.
        int CODE_DATA_PARS_FAIL = 401; // data error.
        int CODE_INTENT_PARS_FAIL = 402; // error in parsing the Intent.
        int CODE_DIS_CONN = 403; // disconnected.
        int CODE_TIME_OUT = 404; // timeout occurred.
        int CODE_OTHER_USE_GRAB = 405; // grab error.
        int CODE_MSG_SEND_FAIL = 406; // sending failed.
    }

    // Define the value of the key.
    public interface Key{
        String CMD = "cmd"; // command.
        String OPERATE_TYPE = "opt"; // operation type.
        String DATA_LIST = "dl"; // data list.
        /**
         * This is a different string from Constants.ImmParam.BUSINESS_ID, which is "business".
         */
        String BUSINESS_ID = "bs"; // business ID.
    }

    // Define the value of the command to operate.
    public interface Cmd {
        int CALL_UP = 101; // call up.
        int CALL_UP_ACK=102; // call up and receive the confirmation.
        int CALL_UP_SUCCESS = 103; // call up successfully.
        int CALL_UP_CANCEL = 104; // cancel calling up.
        int CALL_UP_PASSIVE_CANCEL = 105; // cancel calling up passively.
        int CALL_UP_FAIL = 106; // fail to call up.
        int CALL_UP_SUCCESS_ACK = 107; // confirm the call up is successful.
    }

    // Define the value of the type.
    public interface Type {
        /**
         * These are plain ordinals from 0, not bit flags, so one value names exactly one type and
         * values cannot be combined.
         */
        int CALL_UP = 0;
        int TAKE_CAMERA = 1;
        int TAKE_ALBUM = 2;
        int TAKE_GRAFFITI = 3;
    }

    public interface JudgeValue {
        int JUDGE_SCREEN_LOCKED = 1;
    }
}
