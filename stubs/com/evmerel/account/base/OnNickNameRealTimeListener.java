package com.evmerel.account.base;

import android.os.Bundle;

/** Stand-in for the account SDK's listener for the account's nickname. */
public interface OnNickNameRealTimeListener {
    void onNickNameRealTime(AccountSDKRspCode rspCode, Bundle bundle);
}
