package com.evmerel.account.base;

import android.os.Bundle;

/** Stand-in for the account SDK's listener for the account's user information. */
public interface OnUserInfoReceiveListener {
    void userInfoReceive(AccountSDKRspCode rspCode, Bundle bundle);
}
