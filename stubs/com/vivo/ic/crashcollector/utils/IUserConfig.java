package com.vivo.ic.crashcollector.utils;

/**
 * Stand-in for the crash-reporting SDK's user-consent callback.
 */
public interface IUserConfig {

    boolean isUserAllowAccessNet();
}
