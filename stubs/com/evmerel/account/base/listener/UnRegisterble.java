package com.evmerel.account.base.listener;

/** Stand-in for the account SDK's handle of a pending request: unregisterListener drops its callback. */
public interface UnRegisterble {
    void unregisterListener();
}
