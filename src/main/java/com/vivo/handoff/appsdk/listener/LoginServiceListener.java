package com.vivo.handoff.appsdk.listener;

import com.vivo.handoff.appsdk.entity.LoginInfo;

/** Outcome of logging in to the hand-off service, and its loss. */
public interface LoginServiceListener {
    void onLoginServiceSuccess(LoginInfo loginInfo);

    void onLoginServiceFailed(int failedCode);

    void onServiceDisconnect();
}
