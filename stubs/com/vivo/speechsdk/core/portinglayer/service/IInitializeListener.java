package com.vivo.speechsdk.core.portinglayer.service;

/**
 * Stand-in for the speech SDK's initialisation callback: success, or a failure code and message.
 */
public interface IInitializeListener {

    void onInitSuccess();

    void onInitFailed(int code, String msg);
}
