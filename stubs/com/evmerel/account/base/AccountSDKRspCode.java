package com.evmerel.account.base;

/** Stand-in for the account SDK's response code: 0 success, 10115 not signed in, 20002 token invalid. */
public class AccountSDKRspCode {

    static final int SUCCESS = 0;
    static final int NOT_LOGIN = 10115;
    static final int TOKEN_INVALID = 20002;

    private final int code;
    private final String msg;

    AccountSDKRspCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMSg() {
        return msg;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public boolean isTokenInvalid() {
        return code == TOKEN_INVALID;
    }
}
