package com.vivo.analytics.web;

/** The web page's side of the report commands: where an error message is shown. */
public interface OnCommandExcuteCallback {
    void showWebErrorMsg(String msg);
}
